/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii.doctype.x509;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.vii.VIIConfiguration;
import de.dalrefen.vii.aggregate.sigg.DocumentAggregator;
import de.dalrefen.vii.doctype.AbstractVIIParser;
import de.dalrefen.vii.doctype.AbstractVIIPlugIn;
import de.dalrefen.vii.doctype.SourceDocument;
import de.dalrefen.vii.doctype.VIIDocumentEntry;

/** One entry a certificate; its cumulated is the certificate's identity after validation. */
public class X509PlugIn extends AbstractVIIPlugIn<X509PlugIn.X509Parser> {

    public X509PlugIn() {
        super("x509", X509Document.class, X509Parser.class);
        getAggregators().add(new DocumentAggregator<X509DocumentEntry>(X509DocumentEntry.class) {
            @Override
            public void aggregateResults(X509DocumentEntry entry) {
                cumulate(entry, entry.getCertEntry().getIdentity());
                super.aggregateResults(entry);
            }
        });
    }

    public static class X509Parser extends AbstractVIIParser<X509Document, X509DocumentEntry> {
        public X509Parser(VIIConfiguration vii) {
            super(vii);
        }

        @Override
        public boolean canOpen(SourceDocument source) {
            currentSource = source instanceof X509Document ? (X509Document) source : null;
            return currentSource != null;
        }

        @Override
        public void parse(VIIDocumentEntry parent) {
            parent.addDocumentEntry(new X509DocumentEntry(new Certificate(currentSource.certificate.getDelegate())));
        }
    }
}
