/*
 * Wraps a bordered SWT text field that must not stay empty and shows its state through two
 * decorations at its bottom-left corner. A required marker is shown from the start; when the field
 * loses focus while empty, the marker is swapped for an error marker, and gaining focus switches
 * back. Callers pass a modify listener at construction, may attach more listeners later, and ask
 * isOk to check for input. The parent composite must use a GridLayout, because the field's layout
 * data is GridData.
 */
package ch.ethz.id.sws.swc.helper.plug.bundle.util;

import ch.ethz.id.sws.swc.helper.plug.bundle.Messages;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class RequiredText {

    private final Text                text;
    private final ControlDecoration   requiredDeco;
    private final ControlDecoration   errorDeco;

    public RequiredText(Composite composite, ModifyListener listener) {
        this( composite, 1, listener );
    }

    public RequiredText(Composite composite, int colSpan, ModifyListener listener) {

        this.text = new Text( composite, SWT.BORDER );
        this.text.addModifyListener( listener );
        this.text.addFocusListener( new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent event) {
                // Only an empty field is flagged; text made only of spaces counts as input here
                // and in isOk.
                if( RequiredText.this.text.getText().isEmpty() )
                    RequiredText.this.setErrorDecoration( true );
            }

            @Override
            public void focusGained(FocusEvent event) {
                RequiredText.this.setErrorDecoration( false );
            }
        } );

        this.text.setLayoutData(
                GridDataFactory.fillDefaults().grab( true, false ).span( colSpan, 1 ).create() );

        this.requiredDeco = FormUtility.addDecorationRequired( this.text );
        this.errorDeco = FormUtility.addDecorationError( this.text );
        // The error marker starts hidden so only the required marker shows until the first focus
        // loss on an empty field.
        this.errorDeco.hide();
        this.errorDeco.setDescriptionText( Messages.RequiredText_mandatory_err );
    }

    public void addFocusListener(FocusListener listener) {
        this.text.addFocusListener( listener );
    }

    public void addModifyListener(ModifyListener listener) {
        this.text.addModifyListener( listener );
    }

    public Text getText() {
        return this.text;
    }

    /**
     * After each call exactly one of the two markers is visible.
     */
    private void setErrorDecoration(final boolean show) {
        if( show ) {
            this.requiredDeco.hide();
            this.errorDeco.show();

        } else {
            this.errorDeco.hide();
            this.requiredDeco.show();
        }
    }

    public boolean isOk() {
        // True for any non-empty text, including only spaces; it reads the text directly and does
        // not depend on the decorations.
        return !this.getText().getText().isEmpty();
    }

    private static class FormUtility {

        /**
         * Shared images from the JFace field decoration registry, read once when this class is
         * first used.
         */
        public static final Image IMG_ERROR    = FieldDecorationRegistry.getDefault()
                .getFieldDecoration( FieldDecorationRegistry.DEC_ERROR )
                .getImage();

        public static final Image IMG_REQUIRED = FieldDecorationRegistry.getDefault()
                .getFieldDecoration( FieldDecorationRegistry.DEC_REQUIRED )
                .getImage();

        /**
         * Decoration an element as being required.
         *
         * @param inControl
         *        the control to be decorated.
         *
         * @return a {@link ControlDecoration} showing the value as being
         *         required.
         */
        protected static final ControlDecoration addDecorationRequired(final Control inControl) {
            final ControlDecoration outDecoration = new ControlDecoration( inControl,
                    SWT.BOTTOM | SWT.LEFT );
            outDecoration.setImage( IMG_REQUIRED );
            outDecoration.setDescriptionText( Messages.RequiredText_mandatory_desc );
            outDecoration.show();

            return outDecoration;
        }

        /**
         * Decoration an element to indicate an error.
         *
         * @param inControl
         *        the control to be decorated.
         *
         * @return a hidden {@link ControlDecoration} showing the error image
         *         on the input.
         */
        protected static final ControlDecoration addDecorationError(final Control inControl) {
            final ControlDecoration outDecoration = new ControlDecoration( inControl,
                    SWT.BOTTOM | SWT.LEFT );
            outDecoration.setImage( IMG_ERROR );
            outDecoration.hide();

            return outDecoration;
        }
    }
}
