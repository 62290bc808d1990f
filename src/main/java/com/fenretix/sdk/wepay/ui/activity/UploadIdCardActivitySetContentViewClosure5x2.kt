/*
 * Wraps the mBackData property of one UploadIdCardActivity instance as a mutable Kotlin property
 * reference. Code can then read and assign it, and inspect its name, owner class and getter
 * signature.
 */
package com.fenretix.sdk.wepay.ui.activity

import com.fenretix.sdk.wepay.net.bean.Beans

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class UploadIdCardActivitySetContentViewClosure5x2(receiver: UploadIdCardActivity) : MutablePropertyReference0(receiver) {
	/**
	 * Reading goes through the lateinit property, so it throws if mBackData has not been assigned
	 * yet.
	 */
	override fun get(): Any? = (receiver as UploadIdCardActivity).mBackData

	override val name: String
		get() = "mBackData"

	override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(UploadIdCardActivity::class.java)

	override fun getSignature(): String = "getMBackData()Lcom/fenretix/sdk/wepay/net/bean/Beans\$OcrResult;"

	override fun set(value: Any?) { (receiver as UploadIdCardActivity).mBackData = value as Beans.OcrResult }
}
