package com.fenvetro.dxchartpro.swing;

import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.FallbackMessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.messageProvider.MessageProvider;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;

/**
 * Host specifications for a library.
 * <p>
 * This class stores the reference and provides {@link #setSpecification(HostSpecification)} method to initialize the library.
 * This method could only be called once per application, or exception will be raised.
 * <p>
 * {@link #specification} must be always checked for null as it could be non-initialized.
 * <p>
 * It is unsafe from race conditions, called from different thread from UI thread via non-synchronized
 * {@link #setSpecification(HostSpecification)}
 */
public class HostSpecificationReference {

    private static HostSpecification specification = null;

    private HostSpecificationReference() {
    }

    public static HostSpecification getSpecification() {
        return specification;
    }

    public static void setSpecification(HostSpecification specification) {
        // Validation runs first, so a null argument or a second call throws
        // IllegalArgumentException before L10N or the stored reference is touched.
        validateSpecification(specification);
        // Messages are installed before the reference is stored, so on the same thread code that
        // sees a specification also sees its messages.
        L10N.setMessageProvider(buildMessageSource(specification));
        HostSpecificationReference.specification = specification;
    }

    private static void validateSpecification(HostSpecification specification) {
        if (specification == null) {
            throw new IllegalArgumentException("cannot set HostSpecificationHolder#specification to null");
        }

        if (HostSpecificationReference.specification != null) {
            String errMsg = "reinitializing of HostSpecificationHolder#specification should not happen. old: " +
                    HostSpecificationReference.specification + " new: " + specification;

            throw new IllegalArgumentException(errMsg);
        }
    }

    /**
     * A specification returning no message provider falls back to FallbackMessageProvider, so L10N
     * is never given null.
     */
    private static MessageProvider buildMessageSource(HostSpecification specification) {
        MessageProvider messageProvider = specification.getMessageProvider();
        return messageProvider != null
                ? messageProvider
                : new FallbackMessageProvider();
    }

}
