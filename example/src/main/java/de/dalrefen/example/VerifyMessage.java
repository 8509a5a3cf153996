package de.dalrefen.example;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.metadatacontainer.MetaDataContainer;
import de.dalrefen.metadatacontainer.MetaDataContainerParams;
import de.dalrefen.observable_server.ServiceData;
import de.dalrefen.server.VerificationServer;
import de.dalrefen.verfication.CustomResultBlock;
import de.dalrefen.verfication.OriginatorTransportsignaturUtils;
import de.dalrefen.verfication.VIIUtils;
import de.dalrefen.verfication.Verification;
import de.dalrefen.vii.VIIResponse;
import de.dalrefen.vii.doctype.VIIDocumentEntry;
import de.dalrefen.vii.doctype.VIISignatureEntry;
import de.dalrefen.vii.doctype.osci.OSCIDocument;
import de.dalrefen.vii.doctype.osci.TransportSignatureCertEntry;
import de.dalrefen.vii.xkms.eu.impl.StandInVerificationServer;

import java.io.File;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Verifies an OSCI message and its attachments as the host program would, against the stand-in
 * verification server, and writes the sheets, the metadata container and the Prüfvermerk.
 * Arguments: output folder, OSCI message file, attachment files.
 */
public class VerifyMessage {

    public static void main(String[] args) throws Exception {
        // The output folder and the message file are both required, while the attachment list may
        // be empty; exit code 2 reports a usage error.
        if (args.length < 2) {
            System.err.println("usage: VerifyMessage <output folder> <OSCI message> [attachment ...]");
            System.exit(2);
        }
        // The provider must be registered before any verification runs, because initWith below is
        // given the provider name BC.
        Security.addProvider(new BouncyCastleProvider());
        File out = new File(args[0]);
        // The tmp subfolder of the output folder is the working directory for both initWith and
        // process.
        File temp = new File(out, "tmp");
        List<File> attachments = new ArrayList<>();
        for (int i = 2; i < args.length; i++) {
            attachments.add(new File(args[i]));
        }

        StandInVerificationServer stub = new StandInVerificationServer(0);
        try {
            VerificationServer server = new VerificationServer(
                    new ServiceData(stub.getURI(), new Certificate(stub.getCertificate())), "verification server");
            // The result of the reachability check is only printed; processing continues even when
            // it is false.
            System.out.println("verification server online: " + server.checkNow());

            Verification.initWith("BC", temp);
            Verification verification = Verification.getInstance();
            // Document 0 of the response is the OSCI message itself, and the entries after it
            // belong to the attachments; that is why the signed list below starts at index 1.
            VIIResponse response = verification.process(temp, server, new OSCIDocument(new File(args[1])), attachments);
            VIIDocumentEntry osci = response.getDocument(0);

            // the route of the message's transport-signature certificate, where there is one
            String block = null;
            String vhnCode = null;
            String vhnText = null;
            // Only signatures whose author is a transport-signature certificate entry are
            // examined. If several of them carry a known route, the last one wins; if none does,
            // all three strings stay null.
            for (VIISignatureEntry sig : osci.getSignatureChilds()) {
                if (sig.getAuthor() instanceof TransportSignatureCertEntry) {
                    CustomResultBlock route = OriginatorTransportsignaturUtils
                            .getBCustomResultBlock(sig.getAuthor().getCertificate().getDelegate());
                    if (route != null) {
                        // All three texts come from the same cumulated signal of that signature,
                        // so the HTML block, the summarised code and the metadata HTML describe
                        // one state.
                        block = route.getHtmlString(sig.getCumulated());
                        vhnCode = route.getTextForSummarisedinspectionsheet(sig.getCumulated());
                        vhnText = route.getHtmlForMetadata(sig.getCumulated());
                    }
                }
            }

            List<File> written = new ArrayList<>();
            written.add(new File(out, "pruefprotokoll.html"));
            // get(0) and get(1) depend on the add order just before each call; the attachment
            // sheet is optional, so it is addressed through size() - 1 instead.
            verification.createOSCIHTMLIS(response, block, true, 0, written.get(0));
            written.add(new File(out, "pruefprotokoll.xml"));
            verification.createXMLIS(response, vhnCode, written.get(1));
            // subList returns a view backed by the response's child list, so it is copied into a
            // new ArrayList before being handed to the parameters below.
            List<VIIDocumentEntry> signed = new ArrayList<>(response.getDocumentChilds().subList(1, response.documentChildCount()));
            if (VIIUtils.mustProduceInspectionsheetForSignedAttachments(new ArrayList<>(signed))) {
                written.add(new File(out, "pruefprotokoll_anhaenge.html"));
                verification.createSAttHTMLIS(response, written.get(written.size() - 1));
            }

            MetaDataContainerParams params = new MetaDataContainerParams();
            // The container status is the cumulated state of the whole response, not only of the
            // OSCI document. The message file name serves as the message ID, and the current time
            // in milliseconds, as a decimal string, serves as the entrance time.
            params.setState(response.getCumulated());
            params.setMessageID(new File(args[1]).getName());
            params.setEntranceOnServer(String.valueOf(System.currentTimeMillis()));
            params.setAttachments(attachments);
            params.setAdditionals(new ArrayList<>());
            params.setSignatureTimestampsProperties(new Properties());
            // Both VHN values stay null when the loop above found no transport route.
            params.setVhnText(vhnText);
            params.setVhnXML(vhnCode);
            params.setOSCI(osci);
            params.setCMS(signed);
            params.setXMLRootElementName("MetaDataContainer");
            params.setSchemaURI("metadatacontainer.xsd");
            params.setXMLTargetFile(new File(out, "metadaten.xml"));
            params.setHTMLTargetFile(new File(out, "transfervermerk.html"));
            params.setPdfPruefvermerk(new File(out, "pruefvermerk.pdf"));
            params.setXmlPruefvermerk(new File(out, "pruefvermerk.xml"));
            // generate writes the four target files set above. They are added to the written list
            // only after it returns, so a failure leaves them unlisted.
            MetaDataContainer.generate(params);
            written.add(params.getXMLTargetFile());
            written.add(params.getHTMLTargetFile());
            written.add(params.getPdfPruefvermerk());
            written.add(params.getXmlPruefvermerk());

            System.out.println("overall signal: " + response.getCumulated());
            for (File f : written) {
                System.out.println("written: " + f.getPath());
            }
        } finally {
            stub.stop();
        }
    }
}
