package account.sdk.internal.core.model.request;

/** The presenter's handle for the cloud-config request; LoginActivity posts the request itself. */
public class ConfigModel {
}
