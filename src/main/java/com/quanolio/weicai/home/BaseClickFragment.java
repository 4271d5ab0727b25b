package com.quanolio.weicai.home;

/**
 * Tab page that takes its clicks through onSafeClick: the home tab's base under the name the
 * account tab uses, so MainActivity can hold every tab page in one array.
 */
public class BaseClickFragment extends BaseFragment {

}
