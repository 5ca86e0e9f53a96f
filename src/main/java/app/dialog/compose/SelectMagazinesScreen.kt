/*
 * Draws a full-screen magazine picker in Compose. SelectMagazinesScreen keeps only the search text
 * itself; the magazine lists and the selected ids come from the caller and are shown as given,
 * with no filtering or selection change made here. Typing or clearing the query is reported
 * through onUpdateMagazineQuery, and taps on rows are reported by magazine id through
 * onMagazineSelected, so the screen changes only when the caller passes new lists or ids. One
 * LazyListState is created at the top and shared by SearchBar and MagazineList, so that clearing
 * the query can scroll the list back to its first item.
 */
package app.dialog.compose

import android.annotation.SuppressLint
import android.view.KeyEvent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import buttons.IconButton
import checkbox.FlipCheckboxDefaults
import com.flipboard.data.models.Magazine
import format.compact
import format.parseCount
import image.RemoteImage
import kotlinx.coroutines.launch
import resources.R
import typography.FlipTypography

/**
 * Shared 8dp value used for header padding, the search bar's vertical padding and the corner
 * radius of every thumbnail tile.
 */
private val SMALL_SPACING = 8.dp

/**
 * Entry point of the picker: it lays out the top bar, the search bar and the list in one column
 * and passes the caller's callbacks straight down, except the query callback, which it wraps so
 * the local text stays in step.
 */
@Composable
public fun SelectMagazinesScreen(
    selectedMagazineIds: List<String>,
    recentMagazines: List<Magazine>,
    myMagazines: List<Magazine>,
    contributorMagazines: List<Magazine>,
    onUpdateMagazineQuery: (String) -> Unit,
    onMagazineSelected: (String) -> Unit,
    onNewMagazineClicked: () -> Unit,
    onCloseClicked: () -> Unit,
    onCompleteClicked: () -> Unit,
) {
    // Held with remember rather than rememberSaveable, so the query survives recomposition but
    // starts again from an empty string whenever this composable leaves and re-enters the
    // composition.
    val searchTextState = remember { mutableStateOf("") }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.menuBackground)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Created here rather than inside MagazineList so the same state object can also reach
        // SearchBar, whose clear button scrolls it.
        val listState = rememberLazyListState()
        TopBar(
            selectedMagazineIds = selectedMagazineIds,
            onCloseClicked = onCloseClicked,
            onCompleteClicked = onCompleteClicked
        )
        // Read once per recomposition, so SearchBar and MagazineList always get the same query
        // value.
        val searchText = searchTextState.value
        // Both lambdas update the local state first and then tell the caller; clearing sends an
        // empty string, the same value the caller would see if the text were deleted by hand.
        SearchBar(
            query = searchText,
            listState = listState,
            onQueryChange = {
                searchTextState.value = it
                onUpdateMagazineQuery.invoke(it)
            },
            onClearClick = {
                searchTextState.value = ""
                onUpdateMagazineQuery.invoke("")
            }
        )
        // The weight gives the list all height left below the top bar and search bar, which gives
        // the LazyColumn's fillMaxSize a bounded height to fill.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            MagazineList(
                searchText = searchText,
                selectedMagazineIds = selectedMagazineIds,
                recentMagazines = recentMagazines,
                myMagazines = myMagazines,
                contributorMagazines = contributorMagazines,
                listState = listState,
                onToggle = onMagazineSelected,
                onNewMagazineClicked = onNewMagazineClicked
            )
        }
    }
}

@SuppressLint("MissingPermission")
@Composable
private fun TopBar(
    selectedMagazineIds: List<String>,
    onCloseClicked: () -> Unit,
    onCompleteClicked: () -> Unit
) {
    // The done button is enabled only while at least one id is selected; close is always enabled.
    val isSelectionNonEmpty = selectedMagazineIds.isNotEmpty()
    val selectedCount = selectedMagazineIds.size
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(
            Icons.Outlined.Close,
            onClick = { onCloseClicked() },
            iconTintColor = colorResource(R.color.onSurface90)
        )
        Text(
            when {
                // With 3 selected ids the title is the plural string formatted with 3; with 0 or 1
                // selected the else branch shows the plain add-to-magazine title instead.
                selectedCount > 1 -> stringResource(R.string.select_magazine_selected_plurai, selectedCount)
                else -> stringResource(R.string.select_magazine_add_to_magazine)
            },
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 12.dp),
            color = colorResource(R.color.onSurface90),
            fontSize = 22.sp
        )
        IconButton(
            Icons.Default.Done,
            onClick = { onCompleteClicked() },
            isEnabled = isSelectionNonEmpty,
            iconTintColor = colorResource(R.color.onSurface90)
        )
    }
}

@Composable
private fun SearchBar(
    query: String,
    listState: LazyListState,
    onQueryChange: (String) -> Unit,
    onClearClick: () -> Unit
) {
    // Used both by the Enter key handler and by the keyboard's search action, so either way the
    // field loses focus and the keyboard closes.
    val focusManager: FocusManager = LocalFocusManager.current
    // Scope bound to this composition, needed because scrollToItem is a suspend function and can't
    // be called from the click lambda directly.
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = SMALL_SPACING)
    ) {
        // Every keystroke goes straight to onQueryChange; the shown text only changes once the
        // parent writes the new value back into its state.
        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .onPreviewKeyEvent { event ->
                    // The enter key only drops the focus, which hides the keyboard
                    if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                        focusManager.clearFocus()
                        // Returning true consumes the Enter event so the text field never sees it;
                        // every other key returns false and is handled normally.
                        true
                    } else {
                        false
                    }
                },
            colors = TextFieldDefaults.textFieldColors(
                textColor = colorResource(R.color.searchBarText),
                backgroundColor = colorResource(R.color.surface10),
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            ),
            keyboardOptions = KeyboardOptions(autoCorrect = false, imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
            singleLine = true,
            shape = RoundedCornerShape(50.dp),
            textStyle = TextStyle(
                fontSize = 14.sp,
                lineHeight = 20.sp
            ),
            placeholder = {
                Text(
                    stringResource(R.string.select_magazine_dialog_search_hint),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            },
            leadingIcon = {
                Icon(Icons.Default.Search, contentDescription = null)
            },
            trailingIcon = {
                AnimatedVisibility(visible = query.isNotEmpty()) {
                    // Shown only while the query has text. Clearing runs first, then the scroll to
                    // the top is launched, so the list starts at its first item when the cleared
                    // query shows the full sections again.
                    IconButton(
                        Icons.Outlined.Close,
                        onClick = {
                            onClearClick()
                            scope.launch {
                                listState.scrollToItem(0)
                            }
                        },
                        iconTintColor = colorResource(R.color.onSurface90)
                    )
                }
            }
        )
    }
}

/**
 * Builds the sectioned list: recent, own and contributor magazines, each as one keyed item holding
 * a card of rows. The string keys let the LazyColumn keep each section's identity when sections
 * appear or vanish as the query changes.
 */
@Composable
private fun MagazineList(
    searchText: String,
    selectedMagazineIds: List<String>,
    recentMagazines: List<Magazine>,
    myMagazines: List<Magazine>,
    contributorMagazines: List<Magazine>,
    listState: LazyListState,
    onToggle: (String) -> Unit,
    onNewMagazineClicked: () -> Unit
) {
    val isSearchEmpty = searchText.isEmpty()
    // Recent magazines are not counted here: with query "abc", no own or contributor matches but
    // two recent magazines, the no-results text appears and the recent card is still drawn below
    // it.
    val hasNoResults = searchText.isNotEmpty() && myMagazines.isEmpty() && contributorMagazines.isEmpty()
    // Centered arrangement only in the no-results case, so the message sits in the middle of the
    // empty space instead of at the top.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        verticalArrangement = if (hasNoResults) Arrangement.Center else Arrangement.Top
    ) {

        if (hasNoResults) {
            item("empty_search") {
                Text(stringResource(R.string.select_magazine_dialog_no_results))
            }
        }

        // The whole recent section is one lazy item, so all its rows are composed together inside
        // one card rather than lazily one by one.
        if (recentMagazines.isNotEmpty()) {
            item("recent_mag_header") {
                MagazineHeader(stringResource(id = R.string.magazine_list_recent_magazines_header))
            }
            item("recent_mag_list") {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = 12.dp),
                    shape = RoundedCornerShape(12.dp),
                    backgroundColor = colorResource(R.color.surface10),
                    elevation = 0.dp
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                    ) {
                        for (magazine in recentMagazines) {
                            MagazineItem(
                                selected = magazine.id in selectedMagazineIds,
                                magazine = magazine,
                                onToggle = onToggle
                            )
                        }
                    }
                }
            }
        }
        // With no query the header always shows, because the card below then holds at least the
        // create-new row even when the caller has no own magazines.
        if (myMagazines.isNotEmpty() || isSearchEmpty) {
            item("my_mag_header") {
                MagazineHeader(stringResource(id = R.string.magazine_list_my_magazines_header))
            }
        }
        // This item is emitted in every case; with a query and no own magazines its card has no
        // rows inside it.
        item("my_magazines_list") {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(horizontal = 12.dp),
                shape = RoundedCornerShape(12.dp),
                backgroundColor = colorResource(R.color.surface10),
                elevation = 0.dp
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                ) {
                    // Creating a new magazine is offered only while no query is entered
                    if (isSearchEmpty) {
                        // Tapping this row only calls onNewMagazineClicked; nothing in the list or
                        // selection changes here.
                        NewMagazineItem(
                            onClick = onNewMagazineClicked
                        )
                    }
                    if (myMagazines.isNotEmpty()) {
                        for (magazine in myMagazines) {
                            MagazineItem(
                                selected = magazine.id in selectedMagazineIds,
                                magazine = magazine,
                                onToggle = onToggle
                            )
                        }
                    }
                }
            }
        }
        // Contributor section appears only when the caller passes at least one contributor
        // magazine, with or without a query.
        if (contributorMagazines.isNotEmpty()) {
            item(key = "collaborations_header") {
                MagazineHeader(stringResource(id = R.string.magazine_list_contributor_magazines_header))
            }
            item(key = "collaborations_list") {
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = 12.dp),
                    shape = RoundedCornerShape(12.dp),
                    backgroundColor = colorResource(R.color.surface10),
                    elevation = 0.dp
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight()
                    ) {
                        for (magazine in contributorMagazines) {
                            MagazineItem(
                                selected = magazine.id in selectedMagazineIds,
                                magazine = magazine,
                                onToggle = onToggle
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Reusable section header: a 16dp gap followed by the title in upper case with the section header
 * style.
 */
@Composable
internal fun MagazineHeader(title: String) {
    Spacer(modifier = Modifier.height(16.dp))
    Text(
        modifier = Modifier.padding(horizontal = SMALL_SPACING, vertical = 12.dp),
        text = title.uppercase(),
        color = colorResource(R.color.onSurface50),
        style = FlipTypography.Section.header
    )
}

/**
 * Row that starts creating a new magazine; its tile uses the same 56 by 69dp size, border and
 * corner radius as MagazineThumbnail's placeholder so it lines up with the magazine rows.
 */
@Composable
private fun NewMagazineItem(
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(12.dp)
            .clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .width(56.dp)
                .height(69.dp)
                .border(
                    BorderStroke(2.dp, colorResource(R.color.onSurface30)),
                    RoundedCornerShape(SMALL_SPACING)
                )
                .background(colorResource(R.color.onSurface20), RoundedCornerShape(SMALL_SPACING))
                .clip(RoundedCornerShape(SMALL_SPACING)),
            contentAlignment = Alignment.Center
        ) {
            // The content description is an empty string, not null, for this plus icon.
            Icon(
                painter = painterResource(R.drawable.ic_tabler_plus),
                contentDescription = "",
                modifier = Modifier.padding(all = 14.dp),
                tint = colorResource(R.color.newMagazineIcon)
            )
        }
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .weight(1f)
                .padding(horizontal = 15.dp)
        ) {
            Text(
                text = stringResource(id = R.string.select_magazine_dialog_create_a_new_magazine).uppercase(),
                color = colorResource(R.color.onSurface90),
                style = FlipTypography.Title.smallTitle
            )
            Text(
                text = stringResource(id = R.string.select_magazine_dialog_create_a_new_magazine_name),
                color = colorResource(R.color.onSurface90),
                style = FlipTypography.Body.caption
            )
        }
    }
}

/**
 * One selectable magazine row. Its checked look comes only from the selected parameter, and both
 * the row click and the checkbox call onToggle with the magazine id, so a tap has no visible
 * effect until the caller changes selectedMagazineIds.
 */
@Composable
private fun MagazineItem(
    selected: Boolean,
    magazine: Magazine,
    onToggle: (String) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(12.dp)
            .clickable { onToggle(magazine.id) },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        MagazineThumbnail(
            imageUrl = magazine.thumbImage,
            title = magazine.title
        )
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .weight(1f)
                .padding(horizontal = 15.dp)
        ) {
            Text(
                text = magazine.title.uppercase(),
                color = colorResource(R.color.onSurface90),
                style = FlipTypography.Title.smallTitle
            )
            // The flip count goes through parseCount and is then shortened by compact with the
            // current Context before being put into the flips string.
            val flipCount = parseCount(magazine.flipCount)
            Text(
                text = stringResource(
                    R.string.select_magazine_dialog_magazine_flips,
                    flipCount.compact(LocalContext.current, false)
                ),
                color = colorResource(R.color.onSurface90),
                style = FlipTypography.Body.caption
            )
            // Contributor magazines show a small person icon with the contributors label; all
            // others show the self-authored label instead.
            if (magazine.isContributor) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Filled.Person,
                        contentDescription = "",
                        modifier = Modifier.size(10.dp),
                        tint = colorResource(R.color.onSurface50)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = stringResource(id = R.string.magazine_list_contributors),
                        color = colorResource(R.color.onSurface50),
                        style = FlipTypography.Body.caption
                    )
                }
            } else {
                Text(
                    text = stringResource(R.string.select_magazine_dialog_magazine_self_authors),
                    color = colorResource(R.color.onSurface50),
                    style = FlipTypography.Body.caption
                )
            }
        }
        // The new checked value from the checkbox is ignored; it just toggles by id, the same as a
        // click anywhere on the row.
        Checkbox(
            checked = selected,
            onCheckedChange = { onToggle(magazine.id) },
            colors = FlipCheckboxDefaults.colors()
        )
    }
}

/**
 * Draws the 56 by 69dp tile for a magazine: a null or empty URL gives a bordered placeholder box,
 * and any other value is loaded through RemoteImage and center-cropped into the rounded shape.
 */
@Composable
private fun MagazineThumbnail(
    imageUrl: String?,
    title: String
) {
    if (imageUrl.isNullOrEmpty()) {
        Box(
            modifier = Modifier
                .width(56.dp)
                .height(69.dp)
                .border(
                    BorderStroke(2.dp, colorResource(R.color.onSurface30)),
                    RoundedCornerShape(SMALL_SPACING)
                )
                .background(colorResource(R.color.placeholderBackground), RoundedCornerShape(SMALL_SPACING))
                .clip(RoundedCornerShape(SMALL_SPACING)),
            contentAlignment = Alignment.Center
        ) {
            // The align modifier overrides the box's centered content alignment, placing the white
            // placeholder icon in the bottom-left corner with 10dp padding.
            Icon(
                painter = painterResource(R.drawable.ic_magazine_placeholder),
                contentDescription = "",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(10.dp),
                tint = Color.White
            )
        }
    } else {
        // The title is passed to RemoteImage along with the URL; the clip keeps the cropped image
        // inside the same rounded corners as the placeholder.
        RemoteImage(
            imageUrl,
            title,
            Modifier
                .width(56.dp)
                .height(69.dp)
                .clip(RoundedCornerShape(SMALL_SPACING)),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop
        )
    }
}
