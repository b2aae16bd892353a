/*
 * Shows the keep-CIN hint only when a CIN is saved and the contract is confirmed; any other
 * combination shows the contract-required message.
 */
package ma.krilih.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ma.krilih.app.R

@Composable
fun ProfileScreenContractText(hasSavedCin: Boolean, contractConfirmed: Boolean) {
    Text(
        if (hasSavedCin && contractConfirmed) stringResource(R.string.cin_keep_hint)
        else stringResource(R.string.contract_info_required)
    )
}
