/*
 * Base for painters that create a new painter instance from a drawable data source.
 */
package org.synonor.padlock.ui;

import org.synonor.padlock.resources.template.FormalDrawableDataSouce;

public abstract class AbstractTextPainter {
    public abstract AbstractTextPainter createNewTemplateDrawable(FormalDrawableDataSouce pData);

}
