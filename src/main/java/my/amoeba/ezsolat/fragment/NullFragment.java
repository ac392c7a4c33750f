package my.amoeba.ezsolat.fragment;

import android.support.v4.app.Fragment;

/**
 * The empty page that HomeActivity shows for a position outside the menu.
 */
public class NullFragment extends Fragment {
}
