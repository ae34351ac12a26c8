/*
 * Parses the metadata document named by the configuration into a PackageMetadata2 using nanoxml
 * and ElementBuilder. The document, and any entity nanoxml cannot open by itself, is located
 * through the configuration's resource lookup. Read failures, JDO errors from the elements and
 * other exceptions all surface as JDO exceptions.
 */
package com.valbedor.lido.xml;

import com.valbedor.lido.internal.MetadataConfig;
import com.valbedor.lido.internal.resource.Resource;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;

import javax.jdo.JDOException;
import javax.jdo.JDOFatalUserException;

import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

public class MetadataParser {
	
	private MetadataConfig context;

	/**
	 * Parses the xml metadata document
	   *@param config The working context of Lido
	 */
	public PackageMetadata2 readMetadata(MetadataConfig config) {
		this.context=config;
		String metadataFile=context.getMetadataFile();
		try {
			ElementBuilder builder = new ElementBuilder();
			IXMLParser parser = XMLParserFactory.createDefaultXMLParser();

			parser.setReader(new MetadataStreamReader(this,openMetadataStream(metadataFile)));
			parser.setBuilder(builder);

			// The cast holds because the parser returns the builder's result, the jdo element's
			// PackageMetadata2.
			return (PackageMetadata2)parser.parse();
			
		} catch (IOException x) {
			throw new JDOFatalUserException(
				"The metadata file "
					+ metadataFile
					+ " can't be read. (check classpath or set the jdo.metadata system property)",
				x);
		} catch (JDOException x) {
			// JDO exceptions from the elements pass through with their stack trace refilled at
			// this point; any other exception is wrapped below.
			x.fillInStackTrace();
			throw x;
		} catch (Exception x) {
			throw new JDOFatalUserException(
				"Error during metadata analysis",
				x);
		}
	}
	
	
	/**
	 * A resource the lookup cannot find raises JDOFatalUserException instead of returning null.
	 */
	private InputStream openMetadataStream(String resource){
		Resource res=context.getContext().getTypeInfo(resource);
		
		if(res==null)throw new JDOFatalUserException("Can't locate "+resource);
		
		return res.getStream();
	}

	
 static class MetadataStreamReader extends StdXMLReader{
	private final MetadataParser parser;

	public MetadataStreamReader(MetadataParser parser,final InputStream is)throws IOException{
 		super(is);
 		this.parser=parser;
 	}
 	
	/**
	 * If default opening of a referenced entity fails, the system id is looked up as a resource
	 * like the metadata file, and read with the platform default charset.
	 */
	public Reader openStream(String publicId, String systemId) throws MalformedURLException, FileNotFoundException, IOException {
		
		Reader r=null;
		
		try{
			r=super.openStream(publicId,systemId);
		}catch(IOException x){

			InputStream in=parser.openMetadataStream(systemId);
			r=new InputStreamReader(in);
		
		}
		
		return r;
	}
 }
}
