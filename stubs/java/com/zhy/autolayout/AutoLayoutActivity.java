/*
 * Stand-in for AutoLayout's AutoLayoutActivity (com.zhy.autolayout), which no registry serves.
 * The real one scales layouts written in design pixels to the screen; this app's layouts are
 * written in dp, so a plain Activity does the job.
 */
package com.zhy.autolayout;

import android.app.Activity;

public class AutoLayoutActivity extends Activity {
}
