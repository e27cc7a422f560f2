package com.fentavik.fragment;

import android.os.Bundle;

/**
 * Page of ShareHallActivity: the activities the user created in the share hall, listed by
 * MyActionFragment with action type 1.
 */
public class ShareHallCreateFragment extends MyActionFragment {

    public ShareHallCreateFragment() {
        Bundle arguments = new Bundle();
        arguments.putInt("actionType", 1);
        setArguments(arguments);
    }
}
