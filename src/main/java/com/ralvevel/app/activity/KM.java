/*
 * Declares an empty activity that adds no members to BaseActivity.
 */
package com.ralvevel.app.activity;

import com.ralvevel.app.base.BaseActivity;

public class KM extends BaseActivity {
}
