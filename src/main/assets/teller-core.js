// The teller's rules for the reading engine (Engine.kt): teller.read, teller.unsolved, teller.fromAI and
// teller.wordProblem, each answering a string. "null" means "read it locally": read and unsolved leave the
// reading to the app's Kotlin reading; fromAI works out the answer from the AI's steps, wordProblem tells a
// word problem from a list of amounts.
var teller = (function () {
  // Arabic-Indic and Persian digits to 0-9, the Arabic decimal point to '.'; one character for one.
  function western(t) {
    return String(t).replace(/[\u0660-\u0669]/g, function (c) { return String(c.charCodeAt(0) - 0x660); })
      .replace(/[\u06F0-\u06F9]/g, function (c) { return String(c.charCodeAt(0) - 0x6F0); })
      .replace(/\u066B/g, '.');
  }
  // Four decimals at most, written plainly ("15", "7.5").
  function plain(x) {
    var r = Math.round(x * 10000) / 10000;
    return String(r === 0 ? 0 : r);
  }
  function fmt(x) {
    var p = plain(x).split('.');
    return p[0].replace(/\B(?=(\d{3})+$)/g, ',') + (p.length > 1 ? '.' + p[1] : '');
  }
  function has(v) { return v !== null && v !== undefined && !isNaN(v); }

  function lineAround(text, start, end) {
    var a = text.lastIndexOf('\n', start - 1) + 1, b = text.indexOf('\n', end);
    return text.substring(a, b < 0 ? text.length : b).trim();
  }

  // Every figure in the text, ticked, with the problem's currency.
  function items(text, currency) {
    var t = western(text), out = [], re = /\d+(?:[.,]\d+)?/g, m;
    while ((m = re.exec(t)) !== null) {
      out.push({ value: plain(parseFloat(m[0].replace(',', '.'))), written: text.substring(m.index, m.index + m[0].length),
        start: m.index, end: m.index + m[0].length, on: true, currency: currency, skip: null,
        line: lineAround(text, m.index, m.index + m[0].length), flow: 'NONE', explain: null, hint: false });
    }
    return out;
  }

  var OUT = { buy: 1, spend: 1 }, IN = { sell: 1, gain: 1, refund: 1 };

  // The reading of a question from the AI's steps: the answer (problemTotal) and its working, or "null".
  function fromAI(text, stepsJson) {
    var a;
    try { a = JSON.parse(stepsJson); } catch (e) { return 'null'; }
    if (!a || a.solvable === false || !a.steps || !a.steps.length) return 'null';
    var prices = {}, cost = 0, gain = 0, count = 0, group = { a: 0, b: 0 }, work = [];
    for (var i = 0; i < a.steps.length; i++) {
      var s = a.steps[i], k = s.kind;
      if (k === 'price') { if (s.item && has(s.price)) prices[s.item] = s.price / (s.per || 1); continue; }
      if (k === 'discount' || k === 'tax') {
        var d = has(s.rate) ? cost * s.rate / 100 : s.amount;
        if (!has(d)) return 'null';
        cost += k === 'tax' ? d : -d;
        work.push((k === 'tax' ? '+ ' : '− ') + fmt(d));
        continue;
      }
      if (!OUT[k] && !IN[k]) return 'null';
      var p = s.price;
      if (!has(p) && s.of && has(s.times) && has(prices[s.of])) p = prices[s.of] * s.times / (s.times_den || 1);
      if (!has(p) && s.item && has(prices[s.item])) p = prices[s.item];
      var amt = has(s.amount) ? s.amount : has(p) ? (has(s.qty) ? s.qty : 1) * p / (s.per || 1) : null;
      if (!has(amt)) return 'null';
      if (s.item && has(p)) prices[s.item] = p / (s.per || 1);
      work.push(has(s.qty) && has(p) && !has(s.amount) ? fmt(s.qty) + ' × ' + fmt(p) + ' = ' + fmt(amt) : fmt(amt));
      if (OUT[k]) cost += amt; else gain += amt;
      if (has(s.qty)) count += s.qty;
      if (s.group === 'a' || s.group === 'b') group[s.group] += amt;
    }
    var ans, ask = a.asks || 'total';
    if (ask === 'left') {
      if (!has(a.start)) return 'null';
      ans = a.start - cost + gain;
      work.push(fmt(a.start) + ' − ' + fmt(cost - gain) + ' = ' + fmt(ans));
    } else if (ask === 'each') {
      if (!has(a.split) || a.split <= 0) return 'null';
      ans = (cost || gain) / a.split;
      work.push(fmt(cost || gain) + ' ÷ ' + fmt(a.split) + ' = ' + fmt(ans));
    } else if (ask === 'difference') {
      ans = Math.abs(group.a - group.b);
      work.push(fmt(Math.max(group.a, group.b)) + ' − ' + fmt(Math.min(group.a, group.b)) + ' = ' + fmt(ans));
    } else if (ask === 'profit') {
      ans = gain - cost;
      work.push(fmt(gain) + ' − ' + fmt(cost) + ' = ' + fmt(ans));
    } else if (ask === 'count') {
      ans = count;
    } else {
      ans = cost || gain;
      if (work.length > 1) work.push('= ' + fmt(ans));
    }
    var cur = a.currency || null;
    return JSON.stringify({ items: items(text, cur), currency: cur, equation: null, percent: null,
      problemTotal: plain(ans), unsolved: false, ask: ask, working: work.join(' · ') });
  }

  // A word problem: figures, a buying/paying/selling word and a question.
  var money = /\b(bought|buys?|buying|paid|pays?|spent|spends?|sold|sells?|costs?|each|per)\b|اشتري|اشترى|اشترت|دفع|صرف|باع|بعت|سعر|ثمن|لكل|للواحد/i;
  var question = /\?|؟|\bhow (much|many)\b|\bwhat\b|كم|ما هو|ماذا/i;
  function wordProblem(text) {
    var t = western(text), figures = t.match(/\d+(?:[.,]\d+)?/g);
    return !!(figures && figures.length >= 2 && money.test(t) && question.test(t) && /[a-z\u0621-\u064a]{3,}/i.test(t));
  }

  return {
    read: function (text) { return 'null'; },
    unsolved: function (text) { return 'null'; },
    fromAI: fromAI,
    wordProblem: wordProblem
  };
})();
