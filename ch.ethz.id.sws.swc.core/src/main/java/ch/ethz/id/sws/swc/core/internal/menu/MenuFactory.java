/*
 * Turns an IMenuItem tree into e4 model menu elements, but only when the user passes the item's
 * permission check and the item has a non-empty label. Items with children become nested MMenu
 * containers, and leaf items become direct items bound to a handler class in their bundle.
 * Factories are ordered, hashed and compared only by the wrapped item's position, so that callers
 * can sort them.
 */
package ch.ethz.id.sws.swc.core.internal.menu;

import ch.ethz.id.sws.swc.core.util.PermissionsHelper;
import ch.ethz.id.sws.swc.services.IMenuElement;
import ch.ethz.id.sws.swc.services.IMenuItem;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.menu.MDirectMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.osgi.service.useradmin.UserAdmin;

public class MenuFactory implements Comparable<MenuFactory> {
    /**
     * Never null after construction, because a null argument is replaced by NoOpMenu.
     */
    private final IMenuItem menu;
    
    public MenuFactory( IMenuItem menu ) {
        this.menu = menu == null ? new NoOpMenu() : menu;
    }

    /**
     * Returns empty when the permission check fails or the label is empty; otherwise returns a
     * root menu holding one child per submenu entry, in list order.
     */
    public Optional<MMenu> createMenu( final EModelService modelService, final UserAdmin userAdmin ) {
        if( !PermissionsHelper.checkPermission(userAdmin, menu.getPermission() ) ) {
            return Optional.empty();
        }
        
        final String label = menu.getLabel();
        if (label.isEmpty()) {
            return Optional.empty();
        }
        
        final MMenu menuRoot = modelService.createModelElement ( MMenu.class );
        menuRoot.setLabel( label );
        // With no bundle name this gives "platform:/plugin/" with an empty plugin part.
        menuRoot.setContributorURI( String.format( "platform:/plugin/%s", menu.getBundleName().orElse( "" ) ) );
        // Keeps the source item on the model element under the IMenuElement class name, so it can
        // be found again from the model.
        menuRoot.getTransientData().put( IMenuElement.class.getName(), menu );
        
        for( final IMenuItem menuItem : menu.getSubMenu() ) {
            menuRoot.getChildren().add( createSubMenu( menuItem, modelService ) );  
        }
        
        return Optional.of( menuRoot );
    }

    private MMenuElement createSubMenu( final IMenuItem menuItem, final EModelService modelService ) {
        MMenuElement subMenu = null;
        
        if(menuItem.hasSubMenu() ) {
            subMenu = modelService.createModelElement ( MMenu.class );
            
            for( final IMenuItem menuChild : menuItem.getSubMenu() ) {
                ( (MElementContainer<MMenuElement>)subMenu ).getChildren().add( createSubMenu( menuChild, modelService ) );
            }
            
        } else {
            subMenu = modelService.createModelElement ( MDirectMenuItem.class );
            ( (MDirectMenuItem) subMenu ).setContributorURI( String.format( "platform:/plugin/%s", menuItem.getBundleName().orElse( "" ) ) );
            ( (MDirectMenuItem) subMenu ).setContributionURI( String.format( "bundleclass://%s/%s", menuItem.getBundleName().orElse( "" ), menuItem.getHandlerName() ) );
        }
        
        // Both kinds of element receive the item's label.
        subMenu.setLabel( menuItem.getLabel() );
        return subMenu;
    }
    
    public int getPosition() {
        return menu.getPosition();
    }
    

	/**
	 * Sorts by ascending position: positions 3 and 5 give -2, so the factory at 3 comes first.
	 */
	@Override
	public int compareTo(final MenuFactory compare) {
	    return this.getPosition() - compare.getPosition();
	}
    
    /**
     * Hashes only the position, which matches equals, so equal factories always hash alike; for
     * example position 4 gives 31 + 4 = 35.
     */
    @Override
    public int hashCode() {
        final int primes = 31;
        int result = 1;
        result = primes * result + ( ( this.menu == null ) ? 0 : this.getPosition() );
        return result;
    }

    /**
     * Two factories are equal when they have the same class and the same position, even if they
     * wrap different menu items.
     */
    @Override
    public boolean equals( final Object obj ) {
        if( this == obj ) {
            return true;
        }
        
        if( obj == null ) {
            return false;
        }
        
        if( getClass() != obj.getClass() ) {
            return false;
        }
        
        final MenuFactory other = (MenuFactory) obj;
        if( this.menu == null ) {
            if( other.menu != null ) {
                return false;
            }
        } else if (other.menu == null) {
            return false;
        }
        
        if (this.getPosition() == other.getPosition()) {
            return true;  
        }
        return false;
    }

    /**
     * Stands in for a null item: its empty label makes createMenu return empty whenever the
     * permission check passes, and its position is 0.
     */
    private static class NoOpMenu implements IMenuItem {
        @Override
        public String getLabel() {
            return "";
        }
    
        @Override
        public List<IMenuItem> getSubMenu() {
            return Collections.emptyList();
        }
    
        @Override
        public boolean hasSubMenu() {
            return false;
        }
    
        @Override
        public String getPermission() {
            return "---";
        }
    
        @Override
        public int getPosition() {
            return 0;
        }

        public Optional<String> getTag() {
            return Optional.empty();
        }
        
        @Override
        public Optional<String> getBundleName() {
            return Optional.empty();
        }
        
        @Override
        public String getHandlerName() {
            return "";
        }
    }
}
