package com.garleDex;

import com.renreria.tinyscanfree.BaseActivity;

/**
 * A screen of the larger program that the upload notifications open; here only registered.
 */
public class UploadHistoryActivity extends BaseActivity {
}
