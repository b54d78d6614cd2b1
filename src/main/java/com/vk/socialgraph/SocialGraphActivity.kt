package com.vk.socialgraph

import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.vk.auth.R

/**
 * Shown once after a sign-up: welcomes the new user, who continues to the app.
 */
class SocialGraphActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in code rather than from a layout file.
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(TextView(context).apply { setText(R.string.vk_auth_social_graph_welcome) })
            addView(Button(context).apply {
                id = R.id.continue_btn
                setText(R.string.vk_auth_continue)
                // Continuing only closes this screen, back to whatever started it.
                setOnClickListener { finish() }
            })
        })
    }
}
