package com.payu.base.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * A Parcelable parcelled through Java serialization, so a subclass comes back as itself.
 */
abstract class SerializedParcelable : Parcelable, Serializable {
    override fun describeContents() = 0

    /**
     * The whole object is written as one Serializable, so every field it holds must be
     * Serializable too, or this throws.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)
}

/** The CREATOR of a [SerializedParcelable] class. */
inline fun <reified T : SerializedParcelable> serializedCreator() = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = source.readSerializable() as T
    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}
