INSERT INTO company (name, currency, country) VALUES ('Demo Company US', 'USD', 'US');
