INSERT INTO company (name, currency, country) VALUES ('Demo Company Australia', 'AUD', 'AU');
