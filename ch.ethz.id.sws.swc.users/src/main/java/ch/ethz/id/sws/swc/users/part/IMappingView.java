/*
 * Lets a part pass update data to a mapping view and give it focus.
 */
package ch.ethz.id.sws.swc.users.part;

import java.util.Map;

public interface IMappingView  {
	public void subscribeUpdate(Map<String, ?> data);
	public void setFocus();
}
