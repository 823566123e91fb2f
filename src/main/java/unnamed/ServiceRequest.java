package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class ServiceRequest extends BaseScreen2 {
    private boolean found;
    private String serviceUrl;

    public ServiceRequest(AppController context) {
        super(context);
    }

    public boolean isFound() {
        return found;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void lookupById(long serviceId) {
        found = lookupByLongId(serviceId);
    }

    public void lookupByType(int typeId) {
        found = lookupTypeId(typeId);
    }

    public void refresh() {
        found = lookupFallback();
    }

    public boolean lookupTypeId(int serviceTypeId) {
        return lookupTypeInternal(serviceTypeId);
    }

    public boolean lookupFallback() {
        return lookupAny();
    }

    private boolean lookupByLongId(long serviceId) {
        final ServiceProvidersRequest job = new ServiceProvidersRequest(serviceId);

        if (ui.runJobById(192, job)) {
            serviceUrl = fetchServiceUrl(job.getProviders());
            return serviceUrl != null;
        }

        return false;
    }

    private boolean lookupAny() {
        return lookupTypeInternal(Integer.MIN_VALUE);
    }

    private boolean lookupTypeInternal(int serviceTypeId) {
        final MissingServiceRequest job;
        if (serviceTypeId != Integer.MIN_VALUE) {
            job = new MissingServiceRequest(serviceTypeId);
        } else {
            job = new MissingServiceRequest();
        }

        if (ui.runJobById(192, job)) {
            serviceUrl = fetchServiceUrl(job.getProviders());
            return serviceUrl != null;
        }

        return false;
    }


    private String fetchServiceUrl(SmsList smsProviders) {
        final String url;
        final Hashtable tags = new Hashtable();
        tags.put("USERID", "" + context.getSession().getTripStore().getIdentifier());
        tags.put("IMEI", "" + context.getResourceProvider().getSubtitle());
        tags.put("BRAND", "" + context.getBrandName());
        tags.put("PLATFORM", "" + System.getProperty("microedition.platform"));
        tags.put("VERSION", "" + context.getVersionName());
        tags.put("LOCATION", "" + context.getMapModel().getCurrentLocation().getMcc());

        final SmsService service = selectService(Messages.get(437), smsProviders, false);

        if (service != null) {
            if (service.hasHttpUrl()) {
                final String httpUrl = service.getHttpUrl();

                final PlusPremiumRequest plusPremiumInvoker = new PlusPremiumRequest(httpUrl);
                plusPremiumInvoker.setUser(context.getSession().getTripStore().getIdentifier());
                plusPremiumInvoker.setLocale(context.getRegistryLoader().getLocale());
                plusPremiumInvoker.setPremiumCode(service.getServiceCode());
                plusPremiumInvoker.setSecureToken(service.getTokenCode());

                if (!ui.runJobById(444, new UrlProbeTask(plusPremiumInvoker, null, 60000))) {
                    if (Utils.isNotEmpty(service.getPostFailMessage())) {
                        ui.showInfo(service.getPostFailMessage());
                    }

                    return null;
                }

                final int res = plusPremiumInvoker.getStatusCode();

                if (res != 200) {
                    if (plusPremiumInvoker.getResponseMessage() != null) {
                        ui.showInfo(plusPremiumInvoker.getResponseMessage());
                    } else {
                        if (Utils.isNotEmpty(service.getPostFailMessage())) {
                            ui.showInfo(service.getPostFailMessage());
                        }
                    }
                } else {
                    if (Utils.isNotEmpty(service.getPostOkMessage())) {
                        ui.showInfo(service.getPostOkMessage());
                    }
                }
            } else if (service.hasMorePairs()) {
                service.rewind();

                while (service.hasMorePairs()) {
                    final String[] smsMessage = service.nextPair();

                    if (!ui.runJobById(441,
                            new SmsSendTask(SmsService.fillTemplate(smsMessage[1], tags), smsMessage[0]))) {
                        if (Utils.isNotEmpty(service.getPostFailMessage())) {
                            ui.showInfo(service.getPostFailMessage());
                        }

                        return null;
                    }
                }

                if (Utils.isNotEmpty(service.getPostOkMessage())) {
                    ui.showInfo(service.getPostOkMessage());
                }
            }

            url = service.getServiceCode();
        } else {
            url = null;
        }

        return url;
    }

    private SmsService selectService(String title, SmsList collection, boolean alwaysShowOptions) {
        final SmsService service;
        final String msg = collection.getMessage();

        if ("".equals(msg) || ui.showQuestion(title, msg)) {
            for (;;) {
                final ListEntry selectedOption = chooseOption(title, alwaysShowOptions, collection);

                if (selectedOption != null) {
                    final Object content = collection.get(selectedOption.getText());

                    if (content instanceof HashtableRecord) {
                        final SmsService iner = selectService(selectedOption.getText(), (SmsList) content, false);

                        if (iner != null) {
                            service = iner;

                            break;
                        }

                        if (collection.size() == 1) {
                            service = null;

                            break;
                        }
                    } else if (content instanceof SmsService) {
                        final SmsService subLevelService = (SmsService) content;

                        if (subLevelService != null && showService(subLevelService)) {
                            service = subLevelService;

                            break;
                        }

                        if (collection.size() == 1) {
                            service = null;

                            break;
                        }
                    }
                } else {
                    service = null;

                    break;
                }
            }
        } else {
            service = null;
        }

        return service;
    }

    private boolean showService(SmsService service) {
        final StringBuffer message = new StringBuffer();

        if (service.getPrice().length() > 0) {
            message.append(service.getPrice()).append("\n\n");
        }

        if (service.getMessage().length() > 0) {
            message.append(service.getMessage()).append("\n\n");
        }

        final String[] firstPair = service.firstPair();

        if (Utils.isNullOrEmpty(service.getHttpUrl())
                && Utils.isNullOrEmpty(firstPair[0])) {

            if (Utils.isNotEmpty(service.getMessage())) {
                ui.showInfo(service.getMessage());
            }

            return false;
        }

        return ui.showYesNo(service.getFriendlyName(), message.toString());
    }

    private ListEntry chooseOption(String title, boolean alwaysShowOptions, SmsList abstractList) {
        int i = 0;
        final ListEntry[] options = new ListEntry[abstractList.size()];

        for (final Enumeration elements = abstractList.keys(); elements.hasMoreElements(); ) {
            options[i++] = ListOptions.createOption((String) elements.nextElement());
        }

        final ListEntry res;

        if (options.length == 0) {
            ui.getDialogFactory().createDialogById(407).show();

            res = null;
        } else if (!alwaysShowOptions && options.length <= 1) {
            res = options[0];
        } else {
            final OptionCommand result = ui.showChoice(title, options).getSource();

            res = result.option;
        }

        return res;
    }
}
