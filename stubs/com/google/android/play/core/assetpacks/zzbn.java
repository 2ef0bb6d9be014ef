// Stands in for Play core's asset-pack class zzbn; the app only casts to it and passes it on.
package com.google.android.play.core.assetpacks;

public class zzbn {
}
