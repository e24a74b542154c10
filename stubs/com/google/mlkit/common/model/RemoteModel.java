// Stand-in for com.google.mlkit.common.model.RemoteModel (ML Kit, served only as an AAR): a model
// that ML Kit downloads on demand.
package com.google.mlkit.common.model;

public abstract class RemoteModel {
}
