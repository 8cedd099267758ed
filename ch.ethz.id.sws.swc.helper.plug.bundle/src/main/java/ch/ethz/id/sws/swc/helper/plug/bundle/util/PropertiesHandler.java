/*
 * Collects message keys with English and German texts for one view, adds matching public String
 * fields to the package's Messages class, and appends the new entries to messages.properties and
 * messages_de.properties next to it. Keys are built by formatting templates with the view name and
 * kept in a map, so adding the same key twice keeps the last texts. adjustMsgClass must create the
 * fields before it renders the content, because fields that could not be created are recorded as
 * existing and then left out of both property files.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

public class PropertiesHandler {

    private static final String NL = System.getProperty( "line.separator" );

    private final String viewName;
    /**
     * Formatted key mapped to a pair of texts: index 0 is English, index 1 is German.
     */
    private final Map<String, String[]> messages;
    private final List<String>          existing;

    public PropertiesHandler(String viewName) {

        this.viewName = viewName;

        this.messages = new HashMap<>( 10 );
        this.existing = new ArrayList<>( 7 );
    }

    public PropertiesHandler init(String[] initial) {
        // Needs at least three entries (key template, English, German); shorter arrays are ignored
        // and entries after the third are dropped.
        if( initial.length > 2 )
            messages.put( this.getKey( initial[0] ), new String[] { initial[1], initial[2] } );

        return this;
    }

    public PropertiesHandler add(String key, String value) {
        // Placeholder texts are derived from one value, e.g. "Save" becomes "Save (EN)" and "Save
        // (DE)".
        return this.add( key, value + " (EN)", value + " (DE)" );
    }

    public PropertiesHandler add(String key, String valueEn, String valueDe) {
        this.messages.put( this.getKey( key ), new String[] { valueEn, valueDe } );
        return this;
    }

    private String getKey(String template) {
        // The view name fills the template's placeholder, e.g. "%s_title" with view "Order" gives
        // "Order_title"; a template without a placeholder comes back unchanged.
        return String.format( template, this.viewName );
    }

    public List<String> getFields() {
        final List<String> fields = new ArrayList<>( this.messages.keySet() );
        // Sorted so the generated fields and property lines come out in a stable alphabetical
        // order.
        fields.sort( (e1, e2) -> e1.compareTo( e2 ) );
        return fields;
    }

    public String getContent(boolean isEn) {
        final StringBuilder content = new StringBuilder( 1000 );

        // Each line is key=value ended by the platform line separator; keys listed as existing are
        // skipped, so the result is empty when all of them are.
        for( final String field: this.getFields() )
            if( !this.existing.contains( field ) ) {
                final String[] values = this.messages.get( field );

                if( values != null )
                    content.append( field )
                            .append( '=' )
                            .append( values[isEn ? 0 : 1] )
                            .append( NL );
            }

        return content.toString();
    }

    protected void addExisting(String fieldName) {
        this.existing.add( fieldName );
    }

    public static void adjustMsgClass(
            final ICompilationUnit viewClass,
            final IPackageFragment pkgMsg,
            final String viewName,
            final PropertiesHandler msgProperties,
            final SubMonitor monitor) throws IOException,
            OperationCanceledException,
            CoreException {

        final IJavaProject javaProject = viewClass.getJavaProject();
        final IType msgClass = javaProject.findType( String.format( "%s.%s", pkgMsg.getElementName(), "Messages" ) );

        // Without a Messages class in the package, no field is created and no file is written.
        if( msgClass == null )
            return;

        for( final String fieldName: msgProperties.getFields() ) {

            try {
                // Each field takes one unit of the monitor, plus one more for the final refresh,
                // and split throws OperationCanceledException if the user cancelled.
                msgClass.createField( String.format( "%spublic String %s;", NL, fieldName ),
                        null, false, monitor.split( 1 ) );

            } catch( final JavaModelException exc ) {
                // With force set to false, creation fails for example when a field of that name is
                // already present; the name is then kept out of both property files.
                msgProperties.addExisting( fieldName );
            }
        }

        // The property files go into the folder that holds the Messages source file.
        final File parent = msgClass.getResource().getRawLocation().toFile().getParentFile();

        new FileAppender( new File( parent, "messages.properties" ) )
                .createChecked()
                .append( msgProperties.getContent( true ) )
                .save();

        new FileAppender( new File( parent, "messages_de.properties" ) )
                .createChecked()
                .append( msgProperties.getContent( false ) )
                .save();

        /* Refresh package to get new messages.properties files. */
        pkgMsg.getResource().refreshLocal( IResource.DEPTH_ONE, monitor.split( 1 ) );
    }

}
