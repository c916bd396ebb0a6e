/*
 * Shows a maintenance screen whose text view is filled from the "extra_details" intent string.
 * Without that extra, the view keeps whatever text the layout gives it.
 */
package beltanex.android.app.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import beltanex.android.app.R

class ForceMaintenanceActivity : AppCompatActivity() {

    private lateinit var tvMessage: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_maintenance)
        tvMessage = findViewById(R.id.ui_expire_textView)
        val intent = intent
        if (intent != null && intent.hasExtra("extra_details")) {
            val message = intent.getStringExtra("extra_details")
            tvMessage.text = message
        }
    }
}
