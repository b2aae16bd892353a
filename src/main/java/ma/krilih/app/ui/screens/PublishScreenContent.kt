/*
 * Renders the form for publishing a listing and submits it through the view model. Every field's
 * value lives in state holders owned by the caller: each edit writes the holder directly, and the
 * submit button reads them all back to build the payload. Validity flags, the category list and
 * the action status come in from outside and are only read here. The media buttons just launch the
 * caller's pickers, so the chosen photos and video reach the photos and video holders through
 * whatever the launchers' result callbacks do.
 */
package ma.krilih.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ma.krilih.app.R
import ma.krilih.app.data.network.CategoryDto
import ma.krilih.app.ui.ActionState
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.MoroccoCityPicker
import ma.krilih.app.ui.theme.KrilihPalette

@Composable
fun PublishScreenContent(
    title: MutableState<String>,
    desc: MutableState<String>,
    city: MutableState<String>,
    phoneValid: Boolean,
    phone: MutableState<String>,
    itemState: MutableState<String>,
    picker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    imageLimit: Int,
    videoPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    formValid: Boolean,
    vm: KrilihViewModel,
    category: MutableState<String>,
    price: MutableState<String>,
    deposit: MutableState<String>,
    onDone: () -> Unit,
    categoriesOpen: MutableState<Boolean>,
    categories: State<List<CategoryDto>>,
    photos: MutableState<List<Uri>>,
    video: MutableState<Uri?>,
    action: State<ActionState>
) {
    // Fields are stacked 10dp apart in one padded column, in the order they are filled and finally
    // submitted.
    Column(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // An edit that would exceed 120 characters is dropped whole, not cut: pasting 130
        // characters leaves the previous title in place. The counter in TitleCounter shows the
        // same 120 limit.
        OutlinedTextField(title.value,{ if(it.length<=120) title.value=it },modifier=Modifier.fillMaxWidth(),label={ TitleLabel() },supportingText={ TitleCounter(title) },singleLine=true,shape=RoundedCornerShape(14.dp))
        // The 5000 limit works the same way: a longer edit keeps the old text, and
        // DescriptionCounter mirrors the bound.
        OutlinedTextField(desc.value,{ if(it.length<=5000) desc.value=it },modifier=Modifier.fillMaxWidth(),label={ DescriptionLabel() },supportingText={ DescriptionCounter(desc) },minLines=4,shape=RoundedCornerShape(14.dp))
        // The box anchors the dropdown to the category button so the menu opens from its top-start
        // corner.
        Box(Modifier.fillMaxWidth(), contentAlignment=Alignment.TopStart){
            OutlinedButton(onClick={categoriesOpen.value=true},modifier=Modifier.fillMaxWidth().height(56.dp),shape=RoundedCornerShape(14.dp)){ PublishScreenCategoryLabel(category) }
            // Tapping outside only closes the menu. Picking an entry both sets the category and
            // closes it inside CategoryMenuItems.
            DropdownMenu(expanded=categoriesOpen.value,onDismissRequest={categoriesOpen.value=false}){ CategoryMenuItems(categories,category,categoriesOpen) }
        }
        Row(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.spacedBy(8.dp),verticalAlignment=Alignment.Top){
            // Keeps digits and dots, then the first 10 of those, so typing "12 500 dh" stores
            // "12500". Both price fields share this rule.
            OutlinedTextField(price.value,{price.value=it.filter{c->c.isDigit()||c=='.'}.take(10)},modifier=Modifier.weight(1f),label={ PriceLabel() },singleLine=true,shape=RoundedCornerShape(14.dp))
            OutlinedTextField(deposit.value,{deposit.value=it.filter{c->c.isDigit()||c=='.'}.take(10)},modifier=Modifier.weight(1f),label={ DepositLabel() },singleLine=true,shape=RoundedCornerShape(14.dp))
        }
        MoroccoCityPicker(selected=city.value, onSelected={city.value=it}, label=stringResource(R.string.select_city))
        // The error outline appears only for a non-blank number that phoneValid rejects, so an
        // empty field is not flagged red.
        OutlinedTextField(phone.value,{if(it.length<=20)phone.value=it},modifier=Modifier.fillMaxWidth(),label={ PhoneLabel() },supportingText={ PublishScreenPhoneHint(phoneValid, phone) },isError=!phone.value.isBlank()&&!phoneValid,singleLine=true,shape=RoundedCornerShape(14.dp))
        OutlinedTextField(itemState.value,{if(it.length<=80)itemState.value=it},modifier=Modifier.fillMaxWidth(),label={ StateLabel() },singleLine=true,shape=RoundedCornerShape(14.dp))
        // Only images can be chosen, and the button label reflects how many are held in photos.
        OutlinedButton(onClick={picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))},modifier=Modifier.fillMaxWidth().height(52.dp),shape=RoundedCornerShape(14.dp)){ PhotosButtonContent(photos) }
        // imageLimit is only displayed here, and this function does not cap the photo count.
        Text(stringResource(R.string.photo_limit, imageLimit),color=KrilihPalette.soft,style=MaterialTheme.typography.bodySmall)
        OutlinedButton(onClick={videoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly))},modifier=Modifier.fillMaxWidth().height(52.dp),shape=RoundedCornerShape(14.dp)){ VideoButtonContent(video) }
        Text(stringResource(R.string.video_optional),color=KrilihPalette.soft,style=MaterialTheme.typography.bodySmall)
        // Error and success message are independent, so both lines show if the action state
        // carries both.
        action.value.error?.let{Text(it,color=MaterialTheme.colorScheme.error)}
        action.value.message?.let{Text(it,color=KrilihPalette.greenDark)}
        // Text fields are trimmed before sending. Price and deposit go as typed, since their
        // filter already removed spaces. The unit and currency are fixed to "jour" and "MAD".
        // onDone is handed to publish as its trailing callback, so when it runs is up to the view
        // model. The button stays disabled while the form is invalid or a publish is busy, which
        // keeps a second tap from starting another submission.
        Button(onClick={vm.publish(mapOf("titre" to title.value.trim(),"description" to desc.value.trim(),"categorie" to category.value.trim(),"prix" to price.value,"caution" to deposit.value,"ville" to city.value.trim(),"telephone" to phone.value.trim(),"etat" to itemState.value.trim(),"unitePrix" to "jour","devise" to "MAD"),photos.value,video.value){ onDone() }},modifier=Modifier.fillMaxWidth().height(52.dp),enabled=!action.value.busy&&formValid,shape=RoundedCornerShape(14.dp),colors=ButtonDefaults.buttonColors(containerColor=KrilihPalette.orange)){ PublishButtonContent(action) }
    }
}

@Composable fun TitleLabel() { Text(stringResource(R.string.title)) }
@Composable fun DescriptionLabel() { Text(stringResource(R.string.description)) }
@Composable fun PriceLabel() { Text(stringResource(R.string.price)) }
@Composable fun DepositLabel() { Text(stringResource(R.string.deposit)) }
@Composable fun PhoneLabel() { Text(stringResource(R.string.phone)) }
@Composable fun StateLabel() { Text(stringResource(R.string.state)) }
/**
 * Counts the current title length against the same 120 bound enforced by the title field.
 */
@Composable fun TitleCounter(title: MutableState<String>) { Text("${title.value.length}/120") }
@Composable fun DescriptionCounter(desc: MutableState<String>) { Text("${desc.value.length}/5000") }
/**
 * A blank category shows the placeholder text instead of an empty button.
 */
@Composable fun PublishScreenCategoryLabel(category: MutableState<String>) { Text(category.value.ifBlank { stringResource(R.string.category) }) }
// The chosen entry's name is what the listing is filed under.
@Composable fun CategoryMenuItems(categories: State<List<CategoryDto>>, category: MutableState<String>, categoriesOpen: MutableState<Boolean>) { categories.value.forEach { item -> DropdownMenuItem(text = { Text(item.nom.orEmpty()) }, onClick = { category.value = item.nom.orEmpty(); categoriesOpen.value = false }) } }
/**
 * With no photos the label invites choosing. Otherwise it formats the photo count into
 * photos_selected.
 */
@Composable fun PhotosButtonContent(photos: MutableState<List<Uri>>) { Text(if (photos.value.isEmpty()) stringResource(R.string.choose_photos) else stringResource(R.string.photos_selected, photos.value.size)) }
/**
 * The label only reflects whether a video is set, not which one.
 */
@Composable fun VideoButtonContent(video: MutableState<Uri?>) { Text(stringResource(if (video.value == null) R.string.add_video else R.string.video_selected)) }
/**
 * While busy, the label is swapped for a small spinner, so the button keeps its size while the
 * text is hidden.
 */
@Composable fun PublishButtonContent(action: State<ActionState>) { if (action.value.busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text(stringResource(R.string.submit_listing)) }
