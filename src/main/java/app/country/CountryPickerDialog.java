package app.country;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import family.tracker.my.R;

/**
 * Lists the countries with flag, name and dial prefix; a tap hands the country to the listener
 * and closes the list.
 */
public class CountryPickerDialog extends DialogFragment {

    /**
     * Callers implement one of the two methods; the dialog calls onCountrySelected.
     */
    public interface Listener {
        default void onCountrySelected(Country country) {
            setCountry(country);
        }

        default void setCountry(Country country) {
            onCountrySelected(country);
        }
    }

    /** The list shown; kept here so that a dialog rebuilt by the system shows it again. */
    public static ArrayList<Country> countries = new ArrayList<>();

    private Listener listener;

    public static CountryPickerDialog newInstance(ArrayList<Country> list) {
        countries = list;
        return new CountryPickerDialog();
    }

    public static CountryPickerDialog create(ArrayList<Country> list) {
        return newInstance(list);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(getActivity(),
                android.R.layout.simple_list_item_1, countries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                Country country = getItem(position);
                row.setText(country.getMCountryName() + "  +" + country.getDialCode());
                row.setCompoundDrawablesWithIntrinsicBounds(country.getFlagResId(), 0, 0, 0);
                row.setCompoundDrawablePadding(16);
                return row;
            }
        };
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.country_picker_title)
                .setAdapter(adapter, (dialog, which) -> {
                    if (listener != null) {
                        listener.onCountrySelected(countries.get(which));
                    }
                    dismiss();
                })
                .create();
    }
}
