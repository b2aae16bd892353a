package ma.krilih.app

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import ma.krilih.app.ui.KrilihApp
import ma.krilih.app.ui.KrilihViewModel

/** The app's one activity: an AppCompat activity (the language selector uses AppCompatDelegate) showing the Compose shell. */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    /**
     * Scoped to the activity, so the same view model outlives a configuration change such as the
     * recreation after a language switch.
     */
    private val vm: KrilihViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { KrilihApp(vm) }
    }
}
