package com.renreria.tinyscanfree;

/**
 * A screen of the larger program; here only registered so that it can be opened.
 */
public class Activity_MoreProcess extends BaseActivity {
}
