/*
 * An abstract FragmentActivity subclass whose onCreate only delegates to its superclass.
 */
package app.base;

import android.os.Bundle;

public abstract class BaseFragment extends androidx.fragment.app.FragmentActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
