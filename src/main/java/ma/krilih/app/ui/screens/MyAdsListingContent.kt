/*
 * Renders one of the user's own listings as a card followed by a right-aligned row of actions: add
 * or replace its video, remove the video, and delete the listing. The caller supplies all the
 * shared state: the video launcher, the pending-video id, the action state and the delete id.
 * Every action button is disabled while the action state is busy or the listing's id is blank. Any
 * action error is shown under the row.
 */
package ma.krilih.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ma.krilih.app.R
import ma.krilih.app.data.network.ListingDto
import ma.krilih.app.ui.ActionState
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.ListingCard

@Composable
fun MyAdsListingContent(
    listing: ListingDto,
    onListing: (String) -> Unit,
    videoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    vm: KrilihViewModel,
    pendingVideoListingId: MutableState<String?>,
    action: State<ActionState>,
    deleteId: MutableState<String?>
) {
    Column {
        // Only active, available listings can be opened
        ListingCard(listing, {
            // A listing whose statut is not "active" (for example "paused"), or whose disponible
            // is false, does nothing on tap. A disponible of null still counts as available, so
            // only an explicit false blocks it.
            if (listing.resolvedId.isNotBlank() && listing.statut == "active" && listing.disponible != false) onListing(listing.resolvedId)
        })
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The id is stored before launch because the picker returns only a Uri?, not which
            // listing asked for it.
            TextButton(onClick = {
                pendingVideoListingId.value = listing.resolvedId
                videoPicker.launch(
                    PickVisualMediaRequest(
                        ActivityResultContracts.PickVisualMedia.VideoOnly
                    )
                )
            }, enabled = listing.resolvedId.isNotBlank() && !action.value.busy) {
                VideoUploadLabel(listing)
            }
            // A null video and a video with a blank url both count as having no video, matching
            // the add/replace choice in VideoUploadLabel.
            if (!listing.video?.url.isNullOrBlank()) {
                TextButton(onClick = { vm.deleteVideo(listing.resolvedId) }, enabled = listing.resolvedId.isNotBlank() && !action.value.busy) {
                    DeleteVideoLabel()
                }
            }
            // This only records the id in deleteId; nothing is deleted until code observing that
            // state acts on it.
            TextButton(onClick = { deleteId.value = listing.resolvedId }, enabled = listing.resolvedId.isNotBlank() && !action.value.busy) {
                DeleteListingLabel()
            }
        }
        action.value.error?.let {
            Text(it, modifier = Modifier.padding(horizontal = 14.dp), color = MaterialTheme.colorScheme.error)
        }
    }
}

/** Add or replace, depending on whether the listing already has a video. */
@Composable
fun VideoUploadLabel(listing: ListingDto) {
    Text(stringResource(if (listing.video?.url.isNullOrBlank()) R.string.add_video else R.string.replace_video))
}

@Composable
fun DeleteVideoLabel() {
    Text(stringResource(R.string.remove_video))
}

@Composable
fun DeleteListingLabel() {
    Text(stringResource(R.string.delete), color = MaterialTheme.colorScheme.error)
}
