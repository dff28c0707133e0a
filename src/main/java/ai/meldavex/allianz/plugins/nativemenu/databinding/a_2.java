package ai.meldavex.allianz.plugins.nativemenu.databinding;

import androidx.viewbinding.ViewBinding;

/** The name the bindings of this package give to {@link ViewBinding}. */
interface a_2 extends ViewBinding {
}
