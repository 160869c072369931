/*
 * Holds the current Users and MyLocalisation in static fields shared across the process;
 * AppUtils.loadUserSession sets currentUser.
 */
package com.valdanex.android.settings;

import com.valdanex.android.model.MyLocalisation;
import com.valdanex.android.model.Users;

public class CurrentSession {

    public static Users currentUser;
    public static MyLocalisation currentLocalisation;

}
