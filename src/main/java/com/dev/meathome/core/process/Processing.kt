/*
 * Lets the user pick a country, region or city from a single-choice dialog filled by a
 * MutualUseCaseImpl call. Each public function gives select a title, a fetch call and a label
 * builder. select runs the fetch through perform on the activity, then builds the dialog from the
 * items it gets back, labelled in list order and with no row checked at first. A tapped index maps
 * to the item at the same position and goes to the caller's onSelected. A null list gives an empty
 * dialog, so there is no row to tap.
 */
package com.dev.meathome.core.process

import androidx.appcompat.app.AlertDialog
import com.dev.domain.core.casesHandler.Results
import com.dev.domain.useCases.mutual.MutualUseCaseImpl
import com.dev.entities.CountryModel
import com.dev.entities.RegionModel
import com.dev.meathome.R
import com.dev.meathome.core.base.BaseActivity
import com.dev.meathome.core.extentions.perform

object Processing {
    fun selectingCountry(activity: BaseActivity, onSelected: (CountryModel) -> Unit) =
        select(activity, R.string.country_code, { getCountries() }, { "${it.name} ${it.countryCode}" }, onSelected)

    fun selectingRegions(activity: BaseActivity, onSelected: (RegionModel) -> Unit) =
        select(activity, R.string.region, { getRegions() }, { it.name }, onSelected)

    fun selectingCity(activity: BaseActivity, regionId: Int, onSelected: (RegionModel) -> Unit) =
        select(activity, R.string.city, { getCities(regionId) }, { it.name }, onSelected)

    private fun <T> select(
        activity: BaseActivity,
        title: Int,
        fetch: suspend MutualUseCaseImpl.() -> Results<List<T>>,
        label: (T) -> String,
        onSelected: (T) -> Unit
    ) = activity.perform({ MutualUseCaseImpl().fetch() }) { items ->
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setSingleChoiceItems(items.orEmpty().map(label).toTypedArray(), -1) { dialog, which ->
                onSelected(items!![which])
                // The dialog closes right after the callback, so a single tap is the whole choice
                // and there is no confirm button.
                dialog.dismiss()
            }
            .show()
    }
}
