package com.brasazo.impasse

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * A composable grid item in the category grid.
 *
 * This class is responsible for rendering a clickable grid item that displays a category icon and name,
 * and for handing clicks on the item to the category click handler.
 *
 * @param items The list of category pairs containing the category name and corresponding icon resource ID.
 * @param coroutineScope The coroutine scope used to launch asynchronous tasks.
 * @param impasseViewModel The ViewModel instance responsible for data interactions.
 * @param databaseFile The file reference for the database.
 * @param activity The SelectPasswordCategoryActivity hosting the grid.
 */
internal class CategoryGridItem(
    private val items: List<Pair<String, Int>>,
    private val coroutineScope: CoroutineScope,
    private val impasseViewModel: ImpasseViewModel,
    private val databaseFile: File,
    private val activity: SelectPasswordCategoryActivity
) {

    /**
     * Composable function to render a single category grid item.
     *
     * This function renders a column that contains an image and text representing a category.
     * It also adds a "clickable" modifier so that clicking the item runs the click handler
     * for the selected category.
     *
     * @param itemScope The scope in which this grid item is displayed.
     * @param index The index of the current grid item in the list.
     */
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
        // index must lie within items, or the lookup throws IndexOutOfBoundsException, so the
        // grid's item count has to equal items.size. Each item is a name and a drawable resource
        // ID, shown below as the label and icon.
        val item: Pair<String, Int> = items[index]

        // A fresh handler is built on each recomposition and bound to this item's pair, so a tap
        // acts on the tapped category. It also carries the shared scope, view model, database file
        // and activity.
        val modifier = Modifier.clickable(
            onClick = ShowCategoryAction(coroutineScope, impasseViewModel, databaseFile, item, activity)
        )

        // Column containing the category icon and name.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Image for the category icon.
            Image(
                painter = painterResource(id = item.second),
                contentDescription = "Category Icon"
            )

            // Text for the category name.
            Text(
                text = item.first
            )
        }
    }
}
