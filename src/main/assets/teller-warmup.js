// Runs once after teller-core.js so the first real question finds the rules warm.
'' + teller.wordProblem('I bought 2 pens at 3 each and paid 10. How much is left?') + ' ' +
  teller.fromAI('I bought 2 pens at 3 each and paid 10. How much is left?',
    '{"solvable":true,"asks":"left","currency":null,"start":10,"split":null,"target":null,' +
    '"steps":[{"kind":"buy","item":"pens","qty":2,"price":3}]}')
