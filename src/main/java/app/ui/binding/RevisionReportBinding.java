/*
 * Gives the revision report form typed fields for its description and email inputs with their
 * labels, the attachments list and button, the info and disclaimer texts, and the send button and
 * its container. Only bind is offered, so the view must already be inflated. bind looks up each
 * child by ID in field order and throws NullPointerException naming the first missing ID. It
 * passes the root, cast to LinearLayout, as both root and rootContainer.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ch.admin.swisstopo.R;

import com.google.android.material.button.MaterialButton;

public final class RevisionReportBinding {
    @NonNull
    public final LinearLayout root;

    /**
     * Found by ID revision_report_attachments. This binding sets no adapter or layout manager on
     * it.
     */
    @NonNull
    public final RecyclerView attachmentsList;

    /**
     * Found by ID revision_report_attachments_button.
     */
    @NonNull
    public final MaterialButton attachmentsButton;

    @NonNull
    public final EditText descriptionInput;

    @NonNull
    public final TextView descriptionLabel;

    @NonNull
    public final TextView disclaimer;

    /**
     * The email input; both of its labels, emailLabel and emailLabelOptional, are required views
     * as well.
     */
    @NonNull
    public final EditText emailInput;

    @NonNull
    public final TextView emailLabel;

    @NonNull
    public final TextView emailLabelOptional;

    @NonNull
    public final TextView info;

    /**
     * The same LinearLayout as root.
     */
    @NonNull
    public final LinearLayout rootContainer;

    @NonNull
    public final MaterialButton sendButton;

    /**
     * Found by ID revision_report_send_container, looked up after the send button.
     */
    @NonNull
    public final FrameLayout sendContainer;

    /**
     * Assigns the thirteen references as given; no lookups or checks happen here.
     */
    public RevisionReportBinding(
            @NonNull LinearLayout root,
            @NonNull RecyclerView attachmentsList,
            @NonNull MaterialButton attachmentsButton,
            @NonNull EditText descriptionInput,
            @NonNull TextView descriptionLabel,
            @NonNull TextView disclaimer,
            @NonNull EditText emailInput,
            @NonNull TextView emailLabel,
            @NonNull TextView emailLabelOptional,
            @NonNull TextView info,
            @NonNull LinearLayout rootContainer,
            @NonNull MaterialButton sendButton,
            @NonNull FrameLayout sendContainer
    ) {
        this.root = root;
        this.attachmentsList = attachmentsList;
        this.attachmentsButton = attachmentsButton;
        this.descriptionInput = descriptionInput;
        this.descriptionLabel = descriptionLabel;
        this.disclaimer = disclaimer;
        this.emailInput = emailInput;
        this.emailLabel = emailLabel;
        this.emailLabelOptional = emailLabelOptional;
        this.info = info;
        this.rootContainer = rootContainer;
        this.sendButton = sendButton;
        this.sendContainer = sendContainer;
    }

    /**
     * Checks eleven child IDs in a fixed order and stops at the first missing one with a
     * NullPointerException that names it. A view under the right ID but of another class throws
     * ClassCastException at its cast.
     */
    @NonNull
    public static RevisionReportBinding bind(@NonNull View rootView) {
        int idAttachmentsList = R.id.revision_report_attachments;
        RecyclerView attachmentsList = (RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idAttachmentsList
        );
        if (attachmentsList == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idAttachmentsList))
        );

        int idAttachmentsButton = R.id.revision_report_attachments_button;
        MaterialButton attachmentsButton = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idAttachmentsButton
        );
        if (attachmentsButton == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idAttachmentsButton))
        );

        int idDescriptionInput = R.id.revision_report_description;
        EditText descriptionInput = (EditText) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idDescriptionInput
        );
        if (descriptionInput == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idDescriptionInput))
        );

        int idDescriptionLabel = R.id.revision_report_description_label;
        TextView descriptionLabel = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idDescriptionLabel
        );
        if (descriptionLabel == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idDescriptionLabel))
        );

        int idDisclaimer = R.id.revision_report_disclaimer;
        TextView disclaimer = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idDisclaimer
        );
        if (disclaimer == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idDisclaimer))
        );

        int idEmailInput = R.id.revision_report_email;
        EditText emailInput = (EditText) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idEmailInput
        );
        if (emailInput == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idEmailInput))
        );

        int idEmailLabel = R.id.revision_report_email_label;
        TextView emailLabel = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idEmailLabel
        );
        if (emailLabel == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idEmailLabel))
        );

        int idEmailLabelOptional = R.id.revision_report_email_label_optional;
        TextView emailLabelOptional = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idEmailLabelOptional
        );
        if (emailLabelOptional == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idEmailLabelOptional))
        );

        int idInfo = R.id.revision_report_info;
        TextView info = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idInfo
        );
        if (info == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idInfo))
        );

        // The root is cast here, between the info and send button lookups, so a root of the wrong
        // type is reported before a missing send button or send container would be.
        LinearLayout rootContainer = (LinearLayout) rootView;

        int idSendButton = R.id.revision_report_send;
        MaterialButton sendButton = (MaterialButton) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idSendButton
        );
        if (sendButton == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idSendButton))
        );

        int idSendContainer = R.id.revision_report_send_container;
        FrameLayout sendContainer = (FrameLayout) androidx.viewbinding.ViewBindings.findChildViewById(
                rootView, idSendContainer
        );
        if (sendContainer == null) throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(idSendContainer))
        );

        // rootContainer fills both the root and rootContainer parameters.
        return new RevisionReportBinding(
                rootContainer,
                attachmentsList,
                attachmentsButton,
                descriptionInput,
                descriptionLabel,
                disclaimer,
                emailInput,
                emailLabel,
                emailLabelOptional,
                info,
                rootContainer,
                sendButton,
                sendContainer
        );
    }

}
