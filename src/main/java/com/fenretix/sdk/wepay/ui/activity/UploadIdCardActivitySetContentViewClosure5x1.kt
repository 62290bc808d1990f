/*
 * Wraps the mFrontData property of one UploadIdCardActivity instance as a mutable Kotlin property
 * reference. Code can then read and assign it, and inspect its name, owner class and getter
 * signature.
 */
package com.fenretix.sdk.wepay.ui.activity

import com.fenretix.sdk.wepay.net.bean.Beans

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class UploadIdCardActivitySetContentViewClosure5x1(receiver: UploadIdCardActivity) : MutablePropertyReference0(receiver) {
	/**
	 * Reading goes through the lateinit property, so it throws if mFrontData has not been assigned
	 * yet.
	 */
	override fun get(): Any? = (receiver as UploadIdCardActivity).mFrontData

	override val name: String
		get() = "mFrontData"

	override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(UploadIdCardActivity::class.java)

	override fun getSignature(): String = "getMFrontData()Lcom/fenretix/sdk/wepay/net/bean/Beans\$OcrResult;"

	override fun set(value: Any?) { (receiver as UploadIdCardActivity).mFrontData = value as Beans.OcrResult }
}
