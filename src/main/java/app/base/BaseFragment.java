package app.base;

import android.os.Bundle;

public abstract class BaseFragment extends androidx.fragment.app.k_2
{
    /**
     * Only delegates to the superclass onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
