package com.fenretix.sdk.wepay.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater

/** 列表适配器的公共部分：数据、inflater，以及整行点击（onItemClick） */
abstract class AbsRVAdapter<T, VH : RecyclerView.ViewHolder>(protected val mContext: Context, val data: List<T>) :
    RecyclerView.Adapter<VH>() {

    protected val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    var onItemClick: ((position: Int) -> Unit)? = null

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.itemView.setOnClickListener { onItemClick?.invoke(position) }
    }
}
