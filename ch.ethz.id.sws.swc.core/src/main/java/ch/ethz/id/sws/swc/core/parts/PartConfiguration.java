package ch.ethz.id.sws.swc.core.parts;

import ch.ethz.id.sws.swc.services.IPartConfiguration;
import ch.ethz.id.sws.swc.services.IPermissionEntry;

import java.util.Objects;

/**
 * A part of a use case: its id in the application model, its position and the permission a user
 * needs to see it (none: the part is shown to everybody).
 */
public class PartConfiguration implements IPartConfiguration {

	private final String partId;
	private final int position;
	private final String permission;

	public PartConfiguration(final String partId, final int position, final IPermissionEntry permission) {
		this.partId = partId;
		this.position = position;
		this.permission = permission == null ? "" : permission.getPermissionName();
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public String getPermission() {
		return permission;
	}

	@Override
	public String getPartId() {
		return partId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(partId, permission, position);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PartConfiguration)) {
			return false;
		}
		final PartConfiguration other = (PartConfiguration) obj;
		return position == other.position && Objects.equals(partId, other.partId)
				&& Objects.equals(permission, other.permission);
	}
}
