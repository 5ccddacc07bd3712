/*
 * Abstract activity base for the app's screens, adding nothing to FFBaseActivity.
 */
package com.cynoza.savemoney.config;

import com.cynoza.savemoney.framework.base.FFBaseActivity;

public abstract class BaseActivity extends FFBaseActivity {

}
