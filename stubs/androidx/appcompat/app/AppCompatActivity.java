// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat, served only as an
// AAR): the project uses only what it inherits from FragmentActivity.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Adds none of AppCompat's own members, such as setSupportActionBar or getSupportActionBar, which
 * the library's AppCompatActivity has.
 */
public class AppCompatActivity extends FragmentActivity {
}
