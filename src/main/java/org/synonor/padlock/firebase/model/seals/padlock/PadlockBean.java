/*
 * Plain padlock record with host and engraving sub-records, each of which may be null; stored
 * properties without a matching field are ignored on read.
 */
package org.synonor.padlock.firebase.model.seals.padlock;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

import org.synonor.padlock.firebase.model.seals.padlock.engraving.EngravingBean;
import org.synonor.padlock.firebase.model.seals.padlock.host.HostBean;

@IgnoreExtraProperties
public class PadlockBean implements Serializable {

	public HostBean host;
	public EngravingBean engraving;
}
