package com.brasavel.capsule.base;

/**
 * Base of the picture-taking screens (PictureActivity).
 */
public class BaseActivity extends MyBaseActivity {
}
