package com.lantarex.android.scccommon;

import java.util.List;

/**
 * Gives the list of SpecialActionHandler objects this implementer provides.
 */
public interface SpecialActionProvider {
    List<SpecialActionHandler> getSpecialActions();
}
