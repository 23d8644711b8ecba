package app.base;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * Base of the screens' fragments that carry their own toolbar: the fragment finds it in its layout
 * and sets it as the activity's action bar.
 */
public class BaseFragment extends Fragment {
    public Toolbar toolbar;
}
