/*
 * Registers the ZIP plug-in under the name "zip" by giving the base class the source document type
 * and the parser class. It installs one aggregator and one pre-marshaller in its constructor. The
 * controller is only stored and handed back.
 */
package de.dalrefen.verfication.zip;

import de.dalrefen.vi.xml.marshall.PreMarshaller;
import de.dalrefen.vii.ControllerAware;
import de.dalrefen.vii.aggregate.Aggregator;
import de.dalrefen.vii.doctype.AbstractVIIPlugIn;
import de.dalrefen.vii.doctype.InnerStructureController;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines its Aggregators, Marshallers and Parsers.
 */
public class ZIPPlugIn extends AbstractVIIPlugIn<ZIPParser> implements
	ControllerAware<InnerStructureController, ZIPPlugIn, ZIPParser> {

	/**
	 * The name of this <b>PlugIn</b>.
	 */
	public final static String NAME = "zip";
	
	private InnerStructureController controller;
	
	/**
	 * Creates new ZIPPlugIn.
	 */
	public ZIPPlugIn() {
		super(NAME, ZIPDocument.class, ZIPParser.class);
		// Each plug-in instance builds its own lists, so aggregators and pre-marshallers are not
		// shared between instances.
		List<Aggregator<?>> list = new ArrayList<>();
		list.add(new ZIPAggregator());
		setAggregators(list);
		List<PreMarshaller<?>> psl = new ArrayList<>();
		psl.add(new ZIPDocumentEntryPreMarshaller());
		setPreMarshallers(psl);
	}

	@Override
	public void setController(
			InnerStructureController _controller) {
		this.controller = _controller;
		
	}

	@Override
	public InnerStructureController getController() {
		return this.controller;
	}

}
