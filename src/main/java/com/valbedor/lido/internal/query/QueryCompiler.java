/*
 * Compiles the five string parts of a query (imports, parameters, variables, filter and ordering)
 * into one QueryCompilation, and can afterwards constant-fold its filter. Each part is scanned by
 * JavaLexer, parsed by QueryParser and type-checked by TypeCheckingTreeParser; some parts are also
 * rewritten by ConstantFoldingWalker. All three stages build their nodes through the same
 * NodeFactory. The walker and the optimizer are fields that each step rebinds to the current
 * compilation, so one compiler works on only one query at a time. Parse failures of a part surface
 * as JDOUserException, with the offending text in the message.
 */
package com.valbedor.lido.internal.query;

import antlr.RecognitionException;
import antlr.collections.AST;

import com.valbedor.lido.internal.BasePersistenceManager;
import com.valbedor.lido.internal.java.lexer.ConstantFoldingWalker;
import com.valbedor.lido.internal.java.lexer.JavaLexer;
import com.valbedor.lido.internal.java.lexer.QueryParser;
import com.valbedor.lido.internal.java.lexer.TypeCheckingTreeParser;
import com.valbedor.lido.internal.query.support.NodeFactory;
import com.valbedor.lido.internal.query.support.QueryTreeBuilder;
import com.valbedor.lido.internal.query.tree.ExpressionNode;
import com.valbedor.lido.internal.trace.Logger;
import com.valbedor.lido.internal.trace.MethodStringifier;
import com.valbedor.lido.metadata.PackageMetadata2;

import java.io.StringReader;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOUserException;

public class QueryCompiler {

	/**
	 * Shared across steps and calls; bindContext replaces its context at the start of every
	 * compile step.
	 */
	private TypeCheckingTreeParser treeWalker;
	private ConstantFoldingWalker optimizer;
	private PackageMetadata2 metadata;
	BasePersistenceManager objectStore;
	/**
	 * Must be set through setLogger before any non-empty part is compiled, because every step logs
	 * through it without a null check.
	 */
	private Logger logger;
	
	public QueryCompiler(PackageMetadata2 metadata, BasePersistenceManager objectStore){
		this.metadata = metadata;
		this.objectStore = objectStore;
		treeWalker = new TypeCheckingTreeParser();
		optimizer = new ConstantFoldingWalker();
	}
	
	public void setLogger(Logger logger){
		this.logger = logger;
	}
	
	private QueryParser createParser(String queryText){
		
		//create scanner from the query text
		StringReader stringReader = new StringReader(queryText);

		JavaLexer queryScanner = new JavaLexer(stringReader);
		//create parser from scanner
		QueryParser parser = new QueryParser(queryScanner);
		// The walker and the optimizer get the factory again on each parse, so the nodes from
		// every stage come from the single shared instance.
		NodeFactory nodeFactory = NodeFactory.getInstance();
		// each step of the compiler shares the same node factory
		parser.setASTFactory(nodeFactory);
		treeWalker.setASTFactory(nodeFactory);
		optimizer.setASTFactory(nodeFactory);
		
		return parser;
	}
	private void compileFilter(QueryCompilation qc, String filter){
		// Binding and setup happen before the null check, so even an absent filter leaves the
		// walker and the optimizer attached to this compilation.
		treeWalker.bindContext(qc); //context should be initialized
		optimizer.setup(objectStore, qc);
	
		//no filter = no analysis
		if (filter==null) return;
		logger.logWithArg(Logger.queryCategory, "FILTER: {0}", filter);
		QueryParser parser=createParser(filter);
		try {
		    //parse filter into ast
		    parser.parseFilter(); 
		} catch (Exception e) {
			// A parse failure is reported as a user error, while a RecognitionException from type
			// checking below is reported as a fatal internal error.
			throw new JDOUserException("Syntax error during query analysis (" + filter + ")", e);
		}
		//retrieve ast from parser
		AST t=parser.getAST();
		logger.logWithArg(Logger.queryCategory, "FILTER AS AST: {0}", new MethodStringifier(t, "toStringList"));
		//walk AST for type checking
		try {
			treeWalker.booleanExpression(t);
		} catch (RecognitionException e) {
			throw new JDOFatalInternalException("Syntax error",e);
		}

		logger.logWithArg(Logger.queryCategory, "FILTER AS AST: {0}", new MethodStringifier(treeWalker.getAST(), "toStringList"));

		// Stores the type-checked tree without folding; folding the filter happens only in
		// optimize().
		qc.setFilterNode((ExpressionNode) treeWalker.getAST());
}



	private void compileParameters(QueryCompilation qc, String parameters){
		treeWalker.bindContext(qc); //context should be initialized
		optimizer.setup(objectStore, qc);
		if(parameters==null) return;
		logger.logWithArg(Logger.queryCategory, "PARAMETERS: {0}", parameters);
		QueryParser parser= createParser(parameters);
		try {
			parser.parseParameters();
			AST t=parser.getAST();
			logger.logWithArg(Logger.queryCategory, "PARAMETERS AS AST: {0}", new MethodStringifier(t, "toStringList"));
			treeWalker.declarationList(t);
			AST ast = treeWalker.getAST();
			optimizer.nodeSequence(ast);
		} catch (Exception e) {
			// Catching Exception also wraps runtime failures from type checking and folding, so
			// any problem in the declarations is reported as a syntax error.
			throw new JDOUserException("Syntax error during parameters analysis (" + parameters + ")", e);
		} 
		
	}
	private void compileVariables(QueryCompilation qc, String fieldDecs){
		treeWalker.bindContext(qc); //context should be initialized
		optimizer.setup(objectStore, qc);
		if (fieldDecs==null) return; //no need to analyse fieldDecs if null
		logger.logWithArg(Logger.queryCategory, "VARIABLES: {0}", fieldDecs);
		QueryParser parser=createParser(fieldDecs);
		try {
			parser.parseVariables();
			AST t=parser.getAST();
			logger.logWithArg(Logger.queryCategory, "VARIABLES AS AST: {0}", new MethodStringifier(t, "toStringTree"));
			//walk AST for type checking
			treeWalker.fieldDeclarations(t);
			AST ast = treeWalker.getAST();
			
			optimizer.longCopy(ast);
		} catch (Exception e) {
			throw new JDOUserException("Syntax error during variables analysis (" + fieldDecs + ")", e);
		}  
	}

	
	private void compileOrdering(QueryCompilation qc, String ordering){
    	treeWalker.bindContext(qc); //context should be initialized
	   	optimizer.setup(objectStore, qc);
	   	
	   	if (ordering==null) return; //no need to analyse ordering if null
	   	logger.logWithArg(Logger.queryCategory, "ORDERING: {0}", ordering);
	   	QueryParser parser=createParser(ordering);
	   	try {
	   		parser.parseOrderings();
	   		AST t=parser.getAST();
	   	    logger.logWithArg(Logger.queryCategory, "ORDERING AS AST: {0}", new MethodStringifier(t, "toStringTree"));
	   		//walk AST for type checking
			treeWalker.orderingList(t);
			AST ast = treeWalker.getAST();
			optimizer.orderedList(ast);
			// Ordering is the only part whose folded tree, not its type-checked tree, is kept on
			// the compilation.
			qc.setGroupingNode((ExpressionNode) optimizer.getAST());
	   	} catch (Exception e) {
			throw new JDOUserException("Syntax error during ordering analysis (" + ordering + ")", e);
	   	}
	   	return;
	}

	/**
	 * Imports are type-checked only: the optimizer is not set up and no tree is stored on the
	 * compilation.
	 */
	private void compileImports(QueryCompilation qc, String imports){
		treeWalker.bindContext(qc); //context should be initialized
		if (imports==null) return; //no need to analyze imports
		logger.logWithArg(Logger.queryCategory, "IMPORT: {0}", imports);
		QueryParser parser= createParser(imports);
		 
		try {
			parser.parseImportList();
		    AST t=parser.getAST();
		    logger.logWithArg(Logger.queryCategory, "IMPORT AS AST: {0}", new MethodStringifier(t, "toStringTree"));
			treeWalker.imports(t); 
		} catch (Exception e) {
			throw new JDOUserException("Syntax error during import analysis (" + imports + ")", e);
	   	}
	}
	//compiles a query passed as strings
	public QueryCompilation compileQuery(String importStr, String filter, String parameters, 
			String variables, String ordering, Class candidateClass){
		// Every part passes through emptyToNull, so blank text skips its analysis. The five steps
		// bind the same compilation in a fixed order: imports, parameters, variables, filter, then
		// ordering.
		QueryCompilation compiledQuery = new QueryCompilation(metadata);
		compiledQuery.setCandidateClass(candidateClass);
		compileImports(compiledQuery, emptyToNull(importStr));
		compileParameters(compiledQuery, emptyToNull(parameters));
		compileVariables(compiledQuery, emptyToNull(variables));
		compileFilter(compiledQuery, emptyToNull(filter));
		compileOrdering(compiledQuery, emptyToNull(ordering));
		return compiledQuery;
	}
	private String emptyToNull(String param){
		// Whitespace-only text counts as empty: "  " becomes null, while " x " is returned
		// untrimmed.
		if (param!=null && param.trim().equals("")) return null; 
		return param;
	}
	/**
	 * Does nothing when the compilation has no filter. The optimizer still carries the setup from
	 * the latest compile step, so use this on the compilation compiled last. The folded filter is
	 * stored with setOrderingNode. A RecognitionException goes to QueryTreeBuilder.throwError with
	 * the LIDOERR_InvalidQuery key.
	 */
	public void optimize(QueryCompilation qc){
		try {
			ExpressionNode filterNode = qc.getFilterNode();
			if (filterNode!=null) {
				optimizer.topExpression(filterNode);
				ExpressionNode optimizedAst = (ExpressionNode) optimizer.getAST();
				logger.logWithArg(Logger.queryCategory, "OPTIMIZED FILTER AS AST: {0}", new MethodStringifier(optimizedAst, "toStringList"));
				qc.setOrderingNode(optimizedAst);
				logger.logWithArg(Logger.queryCategory, "COMPILED QUERY: \n{0}\n",qc);
			}
		} catch (RecognitionException re){
			QueryTreeBuilder.throwError("LIDOERR_InvalidQuery", re);
		}
	}

}
