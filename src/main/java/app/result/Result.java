package app.result;

import com.google.android.gms.common.api.Status;

/**
 * Every result carries a Status that decides success or failure.
 */
public interface Result {
    Status getStatus();
}
