/*
 * Support screen that shows FAQ sections in a fragment container and offers a chat action in its
 * toolbar. The chat action opens ChatActivity when the Brivino singleton reports an active ticket,
 * and TicketActivity otherwise. Both are launched through a static helper that logs the call and
 * drops a null intent.
 */
package com.brivino;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.safedk.android.utils.Logger;

public class BrivinoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place before any view of support_layout is
        // inflated.
        setTheme(R.style.Theme_Support);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_layout);
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.chat) {
                Class<?> cls;
                if (Brivino.getInstance().isHasActiveTicket()) {
                    cls = ChatActivity.class;
                } else {
                    cls = TicketActivity.class;
                }
                Intent intent = new Intent(this, cls);
                safedk_GamehelpyActivity_startActivity_7ec6b5838fb65769276199baa376f130(this, intent);
            }
            return true;
        });
        // On recreation the fragment manager restores the existing FAQSectionsFragment, so it is
        // added only on a first start to avoid a second copy.
        if (savedInstanceState == null) {
            FAQSectionsFragment reviewFragment = new FAQSectionsFragment();
            getSupportFragmentManager()
                    .beginTransaction().add(R.id.fragment_container_view, reviewFragment)
                    .commit();
        }

    }

    public static void safedk_GamehelpyActivity_startActivity_7ec6b5838fb65769276199baa376f130(BrivinoActivity brivinoActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brivino/BrivinoActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        brivinoActivity.startActivity(intent);
    }
}
