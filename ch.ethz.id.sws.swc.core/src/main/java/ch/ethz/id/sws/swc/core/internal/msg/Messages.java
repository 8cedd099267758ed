/*
 * Plain holder of public, mutable String fields for UI texts, with no constructor logic and no
 * methods, so every field stays null until something assigns it; the part of each name before the
 * underscore matches a UI class, grouping the texts by where they appear.
 */
package ch.ethz.id.sws.swc.core.internal.msg;

public class Messages {

    public String AboutDialog_lblApplication;

    public String AboutDialog_lblVersion;

    public String AboutDialog_title;

    public String AboutDialog_btnCancel;

    public String LogoutToolItem_lblLogout;

    public String Footer_lblVersion;

    public String Footer_lblCopyright;

    public String UserNameToolItem_confirm_text;

    public String UserNameToolItem_confirm_title;

    public String UserNameToolItem_label_deputy;

    public String DropTargetFactory_titDDError;

    public String DropTargetFactory_errDDError;

    public String DropTargetFactory_titFileUpload;

    public String DropTargetFactory_errFileType;

    public String DropTargetFactory_askReplace;

    public String DropTargetFactory_uploadSuccess;

    public String DropTargetFactory_uploadError;

    public String LoginLifecycle_exitConfirmation;

    public String SWCShellRenderer_notAuthorized;
}
