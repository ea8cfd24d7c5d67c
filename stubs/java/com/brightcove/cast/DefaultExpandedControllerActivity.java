/* Stand-in for Brightcove's expanded cast controller: the screen that cast notifications open. */
package com.brightcove.cast;

import androidx.appcompat.app.AppCompatActivity;

public class DefaultExpandedControllerActivity extends AppCompatActivity {
}
