package com.vtosters.lite

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher: the main screen's shell that holds the app's screens.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
