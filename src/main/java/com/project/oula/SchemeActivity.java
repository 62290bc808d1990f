/*
 * Screen that only sets its layout; initView performs no setup.
 */
package com.project.oula;

public class SchemeActivity extends BaseActivity {

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_scheme);

    }

    @Override
    public void initView() {

    }
}
