package com.fentavik.fragment;

import android.os.Bundle;

/**
 * Page of ShareHallActivity: the activities the user joined in the share hall, listed by
 * MyActionFragment with action type 2.
 */
public class ShareHallJoinFragment extends MyActionFragment {

    public ShareHallJoinFragment() {
        Bundle arguments = new Bundle();
        arguments.putInt("actionType", 2);
        setArguments(arguments);
    }
}
