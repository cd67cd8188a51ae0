package com.valvolor.ms.base;

/**
 * Base of the screens that host support fragments (getSupportFragmentManager); BaseActivity is an
 * AppCompatActivity, a FragmentActivity, so it brings the rest.
 */
public class BaseFragmentActivity extends BaseActivity {
}
