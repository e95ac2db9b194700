/*
 * Shows favorite contacts as grid cells. The list passed to setFavorites is copied, and each row
 * binds one FavoriteVO: it shows the contact's name, plus a check mark when the favorite is
 * selected or the contact's photo loaded by Picasso when it is not. Taps and long presses on a row
 * go back to the two listener lambdas given at construction.
 */
package com.dortevik.mobile.ui.favorites

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.v2.mapper.toLookupUri
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutFavoritesItemBinding
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.ui.favorites.FavoritesViewModel.FavoriteVO
import com.dortevik.mobile.utilities.getContactIconId
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.utilities.getLookupKey
import com.squareup.picasso.Picasso

class FavoritesAdapter(private val favoriteClickListener: (FavoriteVO) -> Unit,
                       private val favoriteLongClickListener: (FavoriteVO) -> Unit) :
        RecyclerView.Adapter<FavoritesAdapter.FavoriteViewHolder>() {

    /**
     * One transform instance is shared by every row's Picasso request.
     */
    private val circleTransform = CircleTransform()
    private var favorites: MutableList<FavoriteVO> = mutableListOf()

    /**
     * Copies the input, so later changes to the caller's collection are not seen, and redraws
     * every row because no diff is computed.
     */
    fun setFavorites(newFavorites: Collection<FavoriteVO>) {
        this.favorites = newFavorites.toMutableList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder {
        val binding = LayoutFavoritesItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return FavoriteViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
        holder.bind(favorites[position])
    }

    override fun getItemCount(): Int {
        return favorites.size
    }

    inner class FavoriteViewHolder(val binding: LayoutFavoritesItemBinding) :
            RecyclerView.ViewHolder(binding.root) {

        fun bind(favorite: FavoriteVO) {
            with(binding) {
                contactName.text = favorite.contact.getContactName()
                if (favorite.isSelected) {
                    // Cancels any pending photo load for this recycled view so it cannot finish
                    // later and cover the check mark.
                    Picasso.get().cancelRequest(contactIcon)
                    contactIcon.setImageResource(R.drawable.grid_check_circle)
                } else {
                    Picasso.get()
                            .load(favorite.contact.getLookupKey().toLookupUri())
                            .placeholder(favorite.contact.getContactIconId())
                            .transform(circleTransform)
                            .into(contactIcon);
                }

                root.setOnClickListener {
                    favoriteClickListener(favorite)
                }

                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                root.setOnLongClickListener {
                    favoriteLongClickListener(favorite)
                    true
                }
            }
        }
    }
}
